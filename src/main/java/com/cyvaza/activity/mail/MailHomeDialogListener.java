/*
 * Dialog button handler that deletes the selected mails through the activity, whichever button was
 * pressed.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;

class MailHomeDialogListener implements DialogInterface.OnClickListener {
	final MailHomeActivity activity;

	MailHomeDialogListener(MailHomeActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.deleteSelected();
	}
}
