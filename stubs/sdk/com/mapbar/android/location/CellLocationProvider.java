/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.location.CellLocationProvider (cell/network
 * positioning), which can't be had. Only the members the app calls; the fixes come from
 * Android's own LocationManager (network provider, else GPS), each handed to every listener.
 */
package com.mapbar.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CellLocationProvider {

	private final LocationManager manager;
	private final List<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();
	private final LocationListener relay = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener l : listeners) {
				l.onLocationChanged(location);
			}
		}
	};

	public CellLocationProvider(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void addLocationListener(LocationListener listener) {
		listeners.add(listener);
	}

	/** Starts positioning; callable from any thread (fixes arrive on the main thread). */
	public void enableLocation() {
		List<String> providers = manager.getAllProviders();
		String provider = providers.contains(LocationManager.NETWORK_PROVIDER)
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		if (providers.contains(provider)) {
			manager.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
		}
	}

	public void disableLocation() {
		manager.removeUpdates(relay);
	}
}
