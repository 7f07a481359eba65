/*
 * Dialog button handler that stores "1" under the activity's settingsKey in SettingsStore and then
 * opens the mail detail at the position captured when it was built.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;

import com.cyvaza.util.SettingsStore;

class MailDeleteClickListener implements DialogInterface.OnClickListener {
	final MailHomeActivity activity;
	final int position;

	MailDeleteClickListener(MailHomeActivity activity, int position) {
		super();
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		SettingsStore.setValue(activity.settingsKey, "1");

		activity.openMailDetail(position);

	}
}
