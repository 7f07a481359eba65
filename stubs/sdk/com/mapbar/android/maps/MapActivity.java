/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.MapActivity, which can't be had: the
 * Activity that hosts a MapView. Nothing beyond a plain Activity is needed by the app.
 */
package com.mapbar.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public MapActivity() {
		super();
	}
}
