package com.cyvaza.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;

/**
 * Runs MainTab's reactions on its thread: 0 connection error (a toast), 1 optional upgrade
 * (dialog 100), 2 forced upgrade (dialog 101), 3 account error (dialog 103). Nothing is shown
 * once the tab screen is destroyed.
 */
class MainTabHandler extends Handler {
	final MainTab tab;

	MainTabHandler(MainTab tab) {
		this.tab = tab;
	}

	@Override
	public void handleMessage(Message msg) {
		if (tab.destroyed) {
			return;
		}
		switch (msg.what) {
		case 0:
			Toast.makeText(tab, R.string.connection_error, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			tab.showDialog(tab.UPDATE_DIALOG_ID);
			break;
		case 2:
			tab.showDialog(tab.FORCE_UPDATE_DIALOG_ID);
			break;
		case 3:
			tab.showDialog(tab.LOGIN_ERROR_DIALOG_ID);
			break;
		}
	}
}
