/*
 * Dialog button handler that finishes the MailReadActivity when clicked, whichever button it is
 * attached to.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;

class MailReadExitListener implements DialogInterface.OnClickListener {
	final MailReadActivity activity;

	MailReadExitListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.finish();
	}
}
