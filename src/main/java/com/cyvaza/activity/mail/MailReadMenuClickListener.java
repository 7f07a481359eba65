/*
 * Click handler that opens the activity's context menu anchored on the tapped view.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class MailReadMenuClickListener implements View.OnClickListener {
	final MailReadActivity activity;

	MailReadMenuClickListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.openContextMenu(v);
	}
}
