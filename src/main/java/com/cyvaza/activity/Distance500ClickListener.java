/*
 * Only users whose service list holds 2 may choose distance 0.5; for anyone else nothing is stored
 * and dialog 2 offers the service center instead.
 */
package com.cyvaza.activity;

import android.view.View;

class Distance500ClickListener implements View.OnClickListener{
	final SettingActivity settings; 

Distance500ClickListener(SettingActivity settings) {
	this.settings = settings; 
}

	@Override
	public void onClick(View v) {
		if (SettingActivity.hasSeniorService(settings.userConfig.getCurrentUser().serviceType)) {
			settings.setDistance(0.5F);
			settings.selectButton(settings.distance500Button);
		} else {
			settings.showDialog(2);
		}
	}
}
