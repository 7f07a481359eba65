/*
 * Click handler that forwards any tap on its view to the activity's replyToMail.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class MailReadActionListener implements View.OnClickListener {
	final MailReadActivity activity;

	MailReadActionListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.replyToMail();

	}
}
