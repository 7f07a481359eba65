/*
 * Dialog button handler that saves the checkbox choice as the current user's notifyThisLogin flag,
 * sets isFirstLaunch, stores the user, then calls sendDailyLuck.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.service.config.UserInfo;

class NotifyToggleListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;
	final CheckBox checkBox;

	NotifyToggleListener(ProfileActivity profileActivity, CheckBox checkBox1) {
		activity = profileActivity;
		checkBox = checkBox1;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		UserInfo user = activity.loginManager.getCurrentUser();
		// Ticked stores the string "false" and unticked stores "true", so the flag is the inverse
		// of the checkbox.
		if (checkBox.isChecked())
			user.notifyThisLogin = "false";
		else
			user.notifyThisLogin = "true";
		user.isFirstLaunch = "true";
		activity.loginManager.setCurrentUser(user);
		activity.sendDailyLuck();
	}
}
