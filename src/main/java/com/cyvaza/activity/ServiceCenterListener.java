/*
 * The buy button of the senior service dialog opens ServiceCenter and finishes the settings
 * screen, so back from ServiceCenter does not return to it.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.more.ServiceCenter;

class ServiceCenterListener implements DialogInterface.OnClickListener {
	final SettingActivity settings;

	ServiceCenterListener(SettingActivity settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(settings.context, ServiceCenter.class);
		settings.startActivity(intent);
		settings.finish();
	}
}
