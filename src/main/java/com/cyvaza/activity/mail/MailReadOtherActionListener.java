/*
 * Click handler that calls the activity's showOtherActions, whichever view was tapped.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class MailReadOtherActionListener implements View.OnClickListener {
	final MailReadActivity activity;

	MailReadOtherActionListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.showOtherActions();
	}
}
