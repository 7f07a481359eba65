/*
 * Turning location sharing off stores a flag other than "true", which onCreate reads as off, and
 * asks through dialog 0. Turning it on stores "true" and switches distance notification on as
 * well.
 */
package com.cyvaza.activity;

import android.widget.CompoundButton;

class ShareLocationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity settings; 

	ShareLocationToggleListener(SettingActivity settings) {
		this.settings = settings; 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			settings.userConfig.getCurrentUser().ifSharedLocation = "fasle";
			settings.showDialog(0);
		} else {
			settings.userConfig.getCurrentUser().ifSharedLocation = "true";
			settings.notificationCheckBox.setChecked(isChecked);
			settings.userConfig.getCurrentUser().ifDistanceNotify = "true";
		}
	}
}
