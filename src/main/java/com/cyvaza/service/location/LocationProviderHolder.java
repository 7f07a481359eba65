/*
 * Process-wide static slot for one CellLocationProvider, read by LocationServiceImpl.start2 and
 * ResetLocationService.onCreate; it stays null until setProvider is called.
 */
package com.cyvaza.service.location;

import com.mapbar.android.location.CellLocationProvider;

/**
 * 定位，保持静态变量
 */
public class LocationProviderHolder {

	protected static CellLocationProvider provider;

	/**
	 * 获取定位提供者
	 */
	public static CellLocationProvider getProvider() {
		return provider;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public static void setProvider(CellLocationProvider provider) {
		LocationProviderHolder.provider = provider;
	}
	
	
	
}
