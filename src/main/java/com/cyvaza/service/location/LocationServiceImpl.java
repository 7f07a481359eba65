/*
 * Gets a location fix from the shared provider and turns it into an address string. start2 must
 * run first: it stores the context, takes the provider from LocationProviderHolder, registers this
 * object as a listener and enables updates. Each onLocationChanged stores the fix, falling back to
 * the last known GPS or network fix. It then starts an AddressTask thread that fills address and
 * addresses, and disables updates again.
 */
package com.cyvaza.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.mapbar.android.location.CellLocationProvider;

import java.util.List;

/**
 * 定位的服务
 */
public class LocationServiceImpl implements LocationListener,LocationService {

	Context context;
	Location location;
	/**
	 * Stays null until start2, and onLocationChanged dereferences it, so start2 must have run
	 * before any update arrives.
	 */
	CellLocationProvider locationProvider = null;
	String address;
	List addresses;
	Logger logger = LoggerFactory.getLogger(LocationServiceImpl.class);
	
	public Location getLocation() {
		return location;
	}

	public void start2(Context context) {
		this.context = context;

		// 获取provider
		locationProvider = LocationProviderHolder.getProvider();
		// 注册定位成功后监听器
		locationProvider.addLocationListener(this);
		// 开启定位
		locationProvider.enableLocation();
	
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * 获取上一次已知的位置，先取GPS，再取网络
	 */
	public Location getLastKnownLocation() {
		// Needs the context from start2. The network fix is used only when GPS has none, and the
		// result is null when both are empty.
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {

		} else {
			// 上次查询的值
			location = lm
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;

	}

	/**
	 * 返回最近一次解析得到的address String
	 * @param location
	 */
	public String getAddress(Location location) {
		  // The location argument is not used. The value is whatever the last AddressTask stored,
		  // and null before any AddressTask has finished.
		  return address;
	}
	public void onLocationChanged(Location location) {
		this.location = location;

		if (this.location == null) {
			this.location = getLastKnownLocation();
		}
		//启动线程，进行获取address信息
		AddressTask task = new AddressTask(this);
		(new Thread(task)).start();
		
		//关闭定位
		locationProvider.disableLocation();
	}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
