/*
 * Sets the current user's notification distance to 1.0 and marks the 1000 button as chosen by
 * disabling it.
 */
package com.cyvaza.activity;

import android.view.View;

class Distance1000ClickListener implements View.OnClickListener {
	final SettingActivity settings; 

Distance1000ClickListener(SettingActivity settings) {
	this.settings = settings; 
}

	@Override
	public void onClick(View v) {
		settings.setDistance(1.0F);
		settings.selectButton(settings.distance1000Button);
	}
}
