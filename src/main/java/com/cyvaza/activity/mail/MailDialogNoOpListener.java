/*
 * Dialog button handler that does nothing on click, so any dismissal is left to the dialog itself.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;

class MailDialogNoOpListener implements DialogInterface.OnClickListener {
	final MailHomeActivity activity;

	MailDialogNoOpListener(MailHomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
