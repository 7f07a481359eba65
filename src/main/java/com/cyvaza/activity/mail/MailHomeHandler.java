/*
 * Turns result codes from the loaders into activity updates: list loads and refreshes, the unread
 * count, system mail pages, errors, delete results and requests for the next page. It reads and
 * writes the activity's fields directly, so they must be set up before any message arrives.
 */
package com.cyvaza.activity.mail;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvaza.widget.MyListView;

import java.util.ArrayList;
import java.util.Iterator;

class MailHomeHandler extends Handler {
	final MailHomeActivity activity;

	MailHomeHandler(MailHomeActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		// Messages that arrive after the activity is destroyed are dropped, so no view is touched.
		if (this.activity.destroyed) {
			return;
		}
		int msgId = msg.what;
		// Any reply, an error included, ends the loading indicator.
		this.activity.progressBar.setVisibility(View.GONE);
		switch (msgId) {
		case 0:
			this.activity.loadingMore = true;
			this.activity.onLoadFinished(msg);
			break;
		case 1:
			this.activity.onRefreshData(msg);
			break;
		case 2:
			String countStr = (String) msg.obj;
			// A null or empty count leaves the shown value unchanged.
			if ((countStr != null) && (!countStr.equals(""))) {
				this.activity.setUnreadCount(Integer.parseInt(countStr));
			}
			break;
		case 3:
			this.activity.systemBack.setVisibility(View.GONE);
			// With refresh set, the new page replaces the list; otherwise it is appended.
			if (msg.getData().getBoolean("refresh")) {
				this.activity.systemMails.clear();
			}
			Iterator it = ((ArrayList) msg.obj).iterator();
			while (it.hasNext()) {
				this.activity.systemMails.add((SystemMailItem) it.next());
			}
			// New items take on the select-all state, and each item's checkbox visibility follows
			// the current tab's edit mode.
			if (this.activity.systemAllSelected) {
				for (it = this.activity.systemMails.iterator(); it.hasNext();) {
					((SystemMailItem) it.next()).marked = true;
				}
			}
			for (it = this.activity.systemMails.iterator(); it.hasNext();) {
				((SystemMailItem) it.next()).hidden = this.activity.tabSelected[this.activity.currentTabIndex];
			}
			((MyListView) this.activity.systemList).onRefreshComplete();
			this.activity.systemAdapter.notifyDataSetChanged();
			this.activity.systemRequestPending = false;
			break;
		case 7:
			this.activity.onLoadFinished(msg);
			break;
		case 4:
			this.activity.onLoadError(msg);
			break;
		case 5:
			this.activity.onDeleteResult(msg);
			// After a delete, the current tab leaves edit mode and the selection bar is hidden.
			this.activity.tabSelected[this.activity.currentTabIndex] = false;
			this.activity.setEditMode(this.activity.tabSelected[this.activity.currentTabIndex]);
			this.activity.menuBar.setVisibility(View.GONE);
			this.activity.editButton.setSelected(false);
			break;
		case 6:
			this.activity.onPreReadResult(msg);
			break;
		case 8:
			this.activity.loadMore();
		}
	}
}
