/*
 * Dialog click handler that records in SettingsStore, using the activity as context, that both the
 * intro and the notify prompt have been shown.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class ResetSettingsListener implements DialogInterface.OnClickListener {

	final MatchActivity activity;

	ResetSettingsListener(MatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingsStore.setIntroShown(activity,
				true);
		SettingsStore.setNotifyShown(activity, true);
	}
}
