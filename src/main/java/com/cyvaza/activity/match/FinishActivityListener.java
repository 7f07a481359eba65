/*
 * Dialog button handler that closes the match screen: any click, whatever the button index, calls
 * finish on the activity given at construction.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
	final MatchActivity activity;

	FinishActivityListener(MatchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
