package com.cyvaza.activity;

import android.content.DialogInterface;

/**
 * The exit dialog's cancel button: the dialog closes and the app goes on.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
	final MainTab tab;

	DialogCancelListener(MainTab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
