/*
 * Serves as the cancel button of SettingActivity's dialog 2; the stored distance and the chosen
 * button stay as they were.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

class SeniorServiceCancelListener implements DialogInterface.OnClickListener {
	final SettingActivity settings;

	SeniorServiceCancelListener(SettingActivity settings) {
		this.settings = settings;
	}

	// cancelling only dismisses the dialog
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
