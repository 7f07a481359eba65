/*
 * Maps a tab button click to its index in tabButtons, stores it as the current tab and shows that
 * tab.
 */
package com.cyvaza.activity.search;

import android.view.View;

class TabClickListener implements android.view.View.OnClickListener {
	final SearchPeople owner;

	TabClickListener(SearchPeople search) {
		this.owner = search;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < this.owner.tabButtons.size(); i++)
			if (this.owner.tabButtons.get(i) == v) {
				this.owner.currentTab = i;
				this.owner.selectTab(i);
			}
	}
}
