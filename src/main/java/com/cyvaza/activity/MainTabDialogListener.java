/*
 * Confirms an upgrade: downloadUpgrade gets MainTab's stored upgradeReply, and dialog 102 follows
 * only on success. upgradeRequired is cleared in every case, so MainTabKeyListener stops consuming
 * keys.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

class MainTabDialogListener implements DialogInterface.OnClickListener {
	final MainTab tab; 

	MainTabDialogListener(MainTab ground) {
		this.tab = ground; 
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		if (tab.downloadUpgrade(tab.upgradeReply)) {
			tab.showDialog(102);
		}
		tab.upgradeRequired = false;
	 }
}
