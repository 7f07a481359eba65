/*
 * Forwards a click on the view it is attached to into the send activity's sendMail() call.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class SendClickListener implements View.OnClickListener {
	final MailSendActivity activity;

	SendClickListener(MailSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.sendMail();
	}
}
