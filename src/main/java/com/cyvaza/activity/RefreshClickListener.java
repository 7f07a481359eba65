package com.cyvaza.activity;

import android.content.DialogInterface;

/**
 * OK on the upgrade notice 11111: asks the server for the current version again.
 */
class RefreshClickListener implements DialogInterface.OnClickListener {
	final MainTab tab;

	RefreshClickListener(MainTab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tab.tabInitialized = false;
		tab.requestUpgradeCheck();
	}
}
