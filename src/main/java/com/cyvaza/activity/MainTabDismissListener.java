/*
 * Dismissing the upgrade dialog only clears MainTab's stored upgradeReply; upgradeRequired is left
 * as it is.
 */
package com.cyvaza.activity;

import android.content.DialogInterface;

class MainTabDismissListener implements DialogInterface.OnClickListener {
	final MainTab tab; 

	MainTabDismissListener(MainTab ground) {
		this.tab = ground; 
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		tab.upgradeReply = null;
	 }
}
