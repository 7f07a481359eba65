/*
 * Dialog button handler that saves the user's notification choice and then sends luck. A checked
 * box stores notifyThisLogin as "false" and an unchecked one stores "true". isFirstLaunch is set
 * to "true", the user is written back to the store, and then activity.sendLuck runs.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.service.config.UserInfo;

class MatchCheckConfirmListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;
	final CheckBox checkBox;

	MatchCheckConfirmListener(MatchActivity activity, CheckBox checkBox) {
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
		user.isFirstLaunch = "true";
		activity.userStore.setCurrentUser(user);
		activity.sendLuck();
	}

}
