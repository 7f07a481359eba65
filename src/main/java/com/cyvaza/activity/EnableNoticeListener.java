/*
 * Dialog button handler, the reverse of DisableNoticeListener: it checks the notification checkbox
 * and stores the notice setting as on through SettingsStore.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class EnableNoticeListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
		
	 EnableNoticeListener(SettingActivity _activity){
		activity=_activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.notificationCheckBox.setChecked(true);
		SettingsStore.setNoticeEnabled(activity.context, true);
	}

}
