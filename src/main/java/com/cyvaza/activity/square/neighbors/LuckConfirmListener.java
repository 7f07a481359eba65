/*
 * Handles the positive button of the stamp-confirm dialog (Neighbors dialog 2). It swaps that
 * dialog for the "data reading" progress (id 21) and asks luckSender for the stamp count; the
 * handler's case 10 later closes dialog 21 and picks a paid send or the pay dialog. A ticked box
 * also stores today's date so the prompt is skipped today.
 */
package com.cyvaza.activity.square.neighbors;

import android.content.DialogInterface;
import android.widget.CheckBox;

class LuckConfirmListener implements DialogInterface.OnClickListener {
	final CheckBox checkBox;
	final Neighbors activity;

	LuckConfirmListener(Neighbors activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dismissDialogSafely(2);
		this.activity.showDialog(21);
		this.activity.luckSender.requestStampNum();

		if (this.checkBox.isChecked()) {
			this.activity.accountService.getCurrentUser().stampNotifyDate = this.activity.todayDate;
			this.activity.accountService.addUser(this.activity.accountService
					.getCurrentUser());
		}
	}
}
