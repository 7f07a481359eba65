/*
 * Contract of the location service that ResetLocationService uses to store a fix;
 * LocationServiceImpl implements it.
 */
package com.cyvaza.service.location;

import android.content.Context;
import android.location.Location;

/**
 * 定位的接口
 */
public interface LocationService {

	public String getAddress(Location location);

	public void start2(Context context);

	public void setLocation(Location location);

	public Location getLocation();

	public Location getLastKnownLocation();

}
