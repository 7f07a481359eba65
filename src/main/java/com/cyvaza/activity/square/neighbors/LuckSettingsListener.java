/*
 * Handles the positive button of the first-use prompt (Neighbors dialog 25) and opens the luck
 * settings screen instead of sending anything. It saves the checkbox as notifyThisLogin like the
 * cancel path does. Because isFirstLaunch becomes "false" here, Neighbors.onClick stops showing
 * dialog 25 whatever the box said and goes straight to sendMatchToday on later clicks.
 */
package com.cyvaza.activity.square.neighbors;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyvaza.activity.more.LuckSettingsActivity;
import com.cyvaza.service.config.UserInfo;

class LuckSettingsListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final Neighbors activity;

	LuckSettingsListener(Neighbors activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserInfo userInfo = this.activity.accountService.getCurrentUser();
		if (this.checkBox.isChecked()) {
			userInfo.notifyThisLogin = "false";
		} else {
			userInfo.notifyThisLogin = "true";
		}
		userInfo.isFirstLaunch = "false";
		this.activity.accountService.setCurrentUser(userInfo);

		Intent intent = new Intent(this.activity.context,
				LuckSettingsActivity.class);
		this.activity.startActivity(intent);
	}
}
