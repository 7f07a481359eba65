/*
 * Dialog button handler for ProfileActivity that optionally stamps today's date on the current
 * user, then shows dialog 22 and calls requestPhoto(0).
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class DateConfirmListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;
	final CheckBox checkBox;

	DateConfirmListener(ProfileActivity profileActivity, CheckBox checkBox1) {
		activity = profileActivity;
		checkBox = checkBox1;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Ticked only: todayDate is written into stampNotifyDate before addUser, so the saved user
		// record carries it.
		if (checkBox.isChecked()) {
			activity.loginManager.getCurrentUser().stampNotifyDate = activity.todayDate;
			activity.loginManager.addUser(activity.loginManager
					.getCurrentUser());
		}
		activity.showDialog(22);
		activity.requestPhoto(0);
	}
}
