/*
 * Keeps distance notification and location sharing in step. Turning notification on also turns
 * sharing on, and turning it off while sharing is on raises dialog 1. The distance section is
 * visible only while notification is on.
 */
package com.cyvaza.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyvaza.R;

class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener {
	final SettingActivity settings;

	NotificationToggleListener(SettingActivity settings) {
		this.settings = settings;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		settings.userConfig.getCurrentUser().ifDistanceNotify = isChecked ? "true"
				: "false";

		if (isChecked) {
			// CompoundButton calls its listener only on a real change, so this listener and
			// ShareLocationToggleListener don't call each other in a loop.
			settings.shareLocationCheckBox.setChecked(isChecked);
			settings.userConfig.getCurrentUser().ifSharedLocation = "true";
		} else if (settings.shareLocationCheckBox.isChecked() && !isChecked) {
			settings.showDialog(1);
		}

		LinearLayout layout1 = (LinearLayout) settings.findViewById(R.id.setting_layout_1);
		if (isChecked) {
			layout1.setVisibility(View.VISIBLE);
		} else {
			layout1.setVisibility(View.GONE);
		}
	}
}
