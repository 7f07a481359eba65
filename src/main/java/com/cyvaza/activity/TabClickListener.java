package com.cyvaza.activity;

import android.view.View;

/**
 * Maps a tab button to its page (match 1, mail 2, search 3, square 4, profile 5) and shows it.
 */
class TabClickListener implements View.OnClickListener {
	final MainTab tab;

	TabClickListener(MainTab tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View v) {
		View[] buttons = { tab.matchTab, tab.mailTab, tab.searchTab, tab.squareTab, tab.profileTab };
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == v) {
				tab.currentPage = i + 1;
				tab.selectTab(null);
			}
		}
	}
}
