package com.cyvaza.activity.mail;

import android.view.View;

/**
 * Passes clear button clicks on to the activity's clear.
 */
class ClearClickListener implements View.OnClickListener {
	final MailSendActivity activity;

	ClearClickListener(MailSendActivity paramMailSendActivity) {
		this.activity = paramMailSendActivity;
	}

	@Override
	public void onClick(View paramView) {
		this.activity.clear();
	}
}
