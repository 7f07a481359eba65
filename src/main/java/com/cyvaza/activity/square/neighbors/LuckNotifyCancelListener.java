/*
 * Handles the negative button of the first-use prompt (Neighbors dialog 25) and then continues the
 * send through sendMatchToday. A ticked box stores notifyThisLogin "false", which makes
 * Neighbors.onClick skip the prompt next time. An unticked box stores "true", which together with
 * isFirstLaunch "true" makes the prompt appear again on the next click.
 */
package com.cyvaza.activity.square.neighbors;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.service.config.UserInfo;

class LuckNotifyCancelListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final Neighbors activity;

	LuckNotifyCancelListener(Neighbors activity, CheckBox checkBox) {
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
		userInfo.isFirstLaunch = "true";
		this.activity.accountService.setCurrentUser(userInfo);
		this.activity.sendMatchToday();
	}
}
