package com.cyvaza.activity.mail;

import android.view.View;

/**
 * Passes send button clicks on to the activity's sendMail.
 */
class SendClickListener implements View.OnClickListener {
	final MailSendActivity activity;

	SendClickListener(MailSendActivity paramMailSendActivity) {
		this.activity = paramMailSendActivity;
	}

	@Override
	public void onClick(View paramView) {
		this.activity.sendMail();
	}
}
