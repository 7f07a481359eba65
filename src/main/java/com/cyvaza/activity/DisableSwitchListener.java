/*
 * Dialog button handler that stores the switch setting as off, then unchecks the notification
 * checkbox and stores notices as off, and unchecks the share-location checkbox, so turning the
 * switch off also turns notices off.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class DisableSwitchListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
		
	 DisableSwitchListener(SettingActivity _activity){
		activity=_activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsStore.setSwitchEnabled(activity.context, false);
		activity.notificationCheckBox.setChecked(false);
		SettingsStore.setNoticeEnabled(activity.context, false);
		activity.shareLocationCheckBox.setChecked(false);
		
	}

}
