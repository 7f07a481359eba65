/*
 * Dialog button handler: if the given checkbox is ticked, it stores the activity's current date as
 * the current user's stamp-notify date and saves that user. It then always shows dialog 22 and
 * loads detail 0.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ConfirmCheckListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;

	final CheckBox checkBox;

	ConfirmCheckListener(MatchActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (checkBox.isChecked()) {
			activity.userStore.getCurrentUser().stampNotifyDate = activity.currentDate;
			// addUser receives the same current-user object that was just changed, so the new date
			// is what gets stored.
			activity.userStore
					.addUser(activity.userStore.getCurrentUser());
		}
		activity.showDialog(22);
		activity.loadDetail(0);
	}
}
