/*
 * Dialog button handler that closes dialog 36, shows dialog 21 and asks the activity's image
 * loader for the stamp count. A ticked checkbox then stores the current date as the user's
 * stamp-notify date. Unlike ConfirmCheckListener, this save runs after the dialog and the request.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ConfirmLuckListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;
	final CheckBox checkBox;

	ConfirmLuckListener(MatchActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox=checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialogSafe(36);

		activity.showDialog(21);
		activity.imageLoader.requestStampNum();
		
		if (checkBox.isChecked()) {
			activity.userStore.getCurrentUser().stampNotifyDate = activity.currentDate;
			activity.userStore
					.addUser(activity.userStore.getCurrentUser());
		}

	}
}
