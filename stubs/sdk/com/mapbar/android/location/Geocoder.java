/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.location.Geocoder, which can't be had. Only
 * the members the app calls; the work is handed on to Android's own android.location.Geocoder.
 */
package com.mapbar.android.location;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Geocoder {

	private final android.location.Geocoder geocoder;

	public Geocoder(Context context, Locale locale) {
		geocoder = new android.location.Geocoder(context, locale);
	}

	public List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException {
		List<Address> found = geocoder.getFromLocation(latitude, longitude, maxResults);
		return found != null ? found : new ArrayList<Address>();
	}
}
