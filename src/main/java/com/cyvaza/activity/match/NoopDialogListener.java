/*
 * Dialog click handler with an empty onClick; the stored activity is never used.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class NoopDialogListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;

	NoopDialogListener(MatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
