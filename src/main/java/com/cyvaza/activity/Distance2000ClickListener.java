/*
 * Sets the current user's notification distance to 2.0 and marks the 2000 button as chosen by
 * disabling it.
 */
package com.cyvaza.activity;

import android.view.View;

class Distance2000ClickListener implements View.OnClickListener {
	final SettingActivity settings; 

Distance2000ClickListener(SettingActivity settings) {
	this.settings = settings; 
}

	@Override
	public void onClick(View v) {
		settings.setDistance(2.0F);
		settings.selectButton(settings.distance2000Button);
	}
}
