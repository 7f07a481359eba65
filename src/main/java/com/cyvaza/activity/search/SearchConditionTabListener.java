/*
 * Makes a list of buttons behave as a tab strip. The clicked button is disabled to mark it
 * selected and every other one is enabled. The content frame is then emptied, and the activity for
 * the chosen index is started through the tab's LocalActivityManager, with its decor view placed
 * in the frame. Index 0 is the common condition search, 1 search by id, and 2 search by nickname.
 */
package com.cyvaza.activity.search;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

class SearchConditionTabListener implements View.OnClickListener {
	final SearchConditionTab tab;
	
	SearchConditionTabListener(SearchConditionTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void onClick(View v) {
		// Index of the clicked button in tabButtons. It stays 0 if v is not in the list, which
		// shows the common condition tab.
		int toEnable = 0;
		for (int i = 0; i < tab.tabButtons.size(); i++) {
			Button b = (Button) tab.tabButtons.get(i);
			
			if (b == v) {
				v.setEnabled(false);
				toEnable = i;
			}
			else {
				b.setEnabled(true);
			}
		}
		
		Context context = (Context) tab;
		LocalActivityManager mgr = tab.getLocalActivityManager();
		// Emptied before adding, so only the chosen tab's view is ever in the frame.
		tab.contentFrame.removeAllViews();
		switch (toEnable) {
		case 0: {
			Intent activity2 = new Intent(context, SearchConditionActivity.class);
			// Each tab has its own id string, so the manager keeps each tab's activity under a
			// separate key.
			Window window2 = mgr.startActivity("tab_search_condition_common", activity2);
			View view2 = window2.getDecorView();
			view2.setFadingEdgeLength(0);
			tab.contentFrame.addView(view2);
			break;
		}
		case 1: {
			Intent activity2 = new Intent(context, SearchByIdActivity.class);
			Window window2 = mgr.startActivity("tab_search_by_id", activity2);
			View view2 = window2.getDecorView();
			view2.setFadingEdgeLength(0);
			tab.contentFrame.addView(view2);
			break;	
		}
		case 2: {
			Intent activity2 = new Intent(context, SearchByNicknameActivity.class);
			Window window2 = mgr.startActivity("tab_search_by_nickname", activity2);
			View view2 = window2.getDecorView();
			view2.setFadingEdgeLength(0);
			tab.contentFrame.addView(view2);
			break;
		}
		default:
			break;
		}
	}
}
