/*
 * Dialog button handler that saves the user's notification choice and then opens
 * LuckSettingsActivity. A checked box stores notifyThisLogin as "false" and an unchecked one
 * stores "true". The user is written back to the store before the settings screen starts.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyvaza.activity.more.LuckSettingsActivity;
import com.cyvaza.service.config.UserInfo;

class MatchCheckLuckListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;
	final CheckBox checkBox;

	MatchCheckLuckListener(MatchActivity activity, CheckBox checkBox) {
		super();
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserInfo user = activity.userStore.getCurrentUser();
		if (checkBox.isChecked()) {
			user.notifyThisLogin = "false";
		} else {
			user.notifyThisLogin = "true";
		}
		// Unlike MatchCheckConfirmListener, which stores "true" here and sends luck, this path
		// stores "false" and goes to the settings screen.
		user.isFirstLaunch = "false";
		activity.userStore.setCurrentUser(user);
		Intent intent = new Intent(activity.self, LuckSettingsActivity.class);
		activity.startActivity(intent);

	}

}
