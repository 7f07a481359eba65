/*
 * Dialog button handler that stores the switch setting as on and checks the share-location
 * checkbox; unlike the disable path, it leaves the notice setting unchanged.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class EnableSwitchListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
		
	EnableSwitchListener(SettingActivity _activity){
		activity=_activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsStore.setSwitchEnabled(activity.context, true);
		activity.shareLocationCheckBox.setChecked(true);
	}

}
