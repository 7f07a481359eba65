/*
 * Dialog button handler that unchecks the settings screen's notification checkbox and stores the
 * notice setting as off through SettingsStore, so the screen and the stored value match.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class DisableNoticeListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
		
	 DisableNoticeListener(SettingActivity _activity){
		activity=_activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.notificationCheckBox.setChecked(false);
		SettingsStore.setNoticeEnabled(activity.context, false);
	}

}
