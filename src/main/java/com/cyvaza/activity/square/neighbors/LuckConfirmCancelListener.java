/*
 * Handles the negative button of the stamp-confirm dialog (Neighbors dialog 2). If the box is
 * ticked, it stores today's date on the current user so sendMatchToday skips the prompt for the
 * rest of the day. It then shows the sending progress and sends for free with selfpay 0.
 */
package com.cyvaza.activity.square.neighbors;

import android.content.DialogInterface;
import android.widget.CheckBox;

class LuckConfirmCancelListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final Neighbors activity;

	LuckConfirmCancelListener(Neighbors activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		if (this.checkBox.isChecked()) {
			this.activity.accountService.getCurrentUser().stampNotifyDate = this.activity.todayDate;
			this.activity.accountService.addUser(this.activity.accountService
					.getCurrentUser());
		}
		this.activity.showDialog(0);
		this.activity.sendMatch(0);
	}
}
