package com.cyvaza.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MainTabKeyListener implements DialogInterface.OnKeyListener {
	final MainTab tab; 

	MainTabKeyListener(MainTab ground) {
		this.tab = ground; 
	}

	@Override
	public boolean onKey(final DialogInterface dialog, final int keycode, final KeyEvent event) {
		// key events are consumed while an upgrade is required
		return tab.upgradeRequired;
	}
}
