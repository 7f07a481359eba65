/*
 * Scroll callback that tells the MyListView which row is first on screen, logs the first and last
 * visible positions, and toggles the activity's topButton by scroll depth.
 */
package com.cyvaza.activity.mail;

import android.view.View;
import android.widget.AbsListView;

import com.cyvaza.widget.MyListView;

class MailListScrollListener implements AbsListView.OnScrollListener {
	final MailHomeActivity activity;

	MailListScrollListener(MailHomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		((MyListView) view).setFirstItemIndex(firstVisibleItem);
		activity.logger.debug("firstVisible:" + firstVisibleItem);
		activity.logger.debug("lastVisible:" + view.getLastVisiblePosition());
		// The button shows from first visible index 6 onward; at index 5 or below it is GONE.
		if (firstVisibleItem > 5) {
			activity.topButton.setVisibility(View.VISIBLE);
		} else {
			activity.topButton.setVisibility(View.GONE);
		}
	}
}
