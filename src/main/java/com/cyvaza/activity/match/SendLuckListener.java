/*
 * Dialog button handler that closes dialog 3, shows dialog 21 and asks dataCallback for the stamp
 * count, then, when the checkbox is ticked, stamps today's date on the current user and saves it.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SendLuckListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;
	final CheckBox checkBox;

	SendLuckListener(ProfileActivity profileActivity, CheckBox checkBox1) {
		activity = profileActivity;
		checkBox = checkBox1;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// 关闭对话框
		activity.dismissDialogSafely(3);
		activity.showDialog(21);
		activity.dataCallback.requestStampNum();
		if (checkBox.isChecked()) {
			activity.loginManager.getCurrentUser().stampNotifyDate = activity.todayDate;
			activity.loginManager.addUser(activity.loginManager
					.getCurrentUser());
		}
	}

}
