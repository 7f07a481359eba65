/*
 * Forwards a click on the view it is attached to into the send activity's clear() action.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
	final MailSendActivity activity;

	ClearClickListener(MailSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.clear();
	}
}
