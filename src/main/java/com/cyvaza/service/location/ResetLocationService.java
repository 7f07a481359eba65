/*
 * Android service that keeps asking for a location fix until one arrives, then hands it to the
 * app's LocationService. onCreate registers this service on the shared provider, enables updates
 * and schedules LocationEnableTask on a daemon timer to re-enable them every minute. The first
 * onLocationChanged that yields a non-null fix, either directly or from the last known GPS or
 * network fix, stores it with setLocation. It then disables updates, cancels the task and the
 * timer, and stops the service. If LocationProviderHolder has no provider, onCreate sets up
 * nothing and no fix ever arrives.
 */
package com.cyvaza.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.mapbar.android.location.CellLocationProvider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置定位的服务，每分钟重新定位一次，直到定位成功
 */
public class ResetLocationService extends Service implements LocationListener{

	Context context;
	CellLocationProvider locationProvider = null;
	Logger logger = LoggerFactory.getLogger(ResetLocationService.class);
	protected LocationService locationService = AppServices.getInstance().getLocationHub();
	
	protected Timer timer = null;

	/**
	 * 重新定位
	 */
	TimerTask resetTask = new LocationEnableTask(this);
	

	/**
	 * 获取最近一次已知的位置，先取GPS，再取网络
	 */
	public Location getLastLocation() {
		// Uses the context set in onCreate, so it only works after onCreate. Like
		// LocationServiceImpl.getLastKnownLocation, it tries GPS first, then network.
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
		}else{
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		logger.info("the ResetLocationService started........");
		context = this;
		locationProvider = LocationProviderHolder.getProvider();
		
		if (locationProvider != null) {
			locationProvider.addLocationListener(this);
			locationProvider.enableLocation();

			//每分钟重新开启一次定位
			timer = new Timer(true);
			// A delay of 0 and a period of 60*1000 = 60000 ms mean the first run re-enables
			// updates at once, then once a minute.
			timer.schedule(resetTask, 0, 60*1000);
		}
	}



	@Override
	public void onDestroy() {
		// timer and locationProvider stay null when onCreate found no provider, hence these
		// checks.
		if (timer != null) {
			timer.cancel();
		}
		if (locationProvider != null) {
			locationProvider.disableLocation();
		}
		super.onDestroy();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}


	/**
	 * 只定位一次，如果定位不成功，那么重置
	 */
	@Override
	public void onLocationChanged(Location location) {
		logger.info("reset location : " + location);

		if (location == null) {
			//从最后一次
			location = getLastLocation();
		}
		
		//当location不为null时，那么注销定位监听器，并且注销定时器
		if (location != null) {
			//将定位存放到Manager的预先存入当中
			this.locationService.setLocation(location);
			// A null fix, with no last known location either, skips this block, so the timer keeps
			// re-enabling updates until a real fix comes.
			locationProvider.disableLocation();

			resetTask.cancel();
			timer.cancel();
			
			logger.info("reset Location service stopped!");
			
            stopSelf();
		}
	}

}
