/*
 * Dialog button handler that finishes the owning ProfileActivity, whichever dialog or button id
 * triggered it.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final ProfileActivity activity;

	FinishClickListener(ProfileActivity profileActivity) {
		activity = profileActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();

	}
}
