/*
 * Applies adapter state changes on the handler's thread. Code 0 appends a parsed page, or marks
 * the end of results when the page is null, and then tells the activity. Code 2, a connection
 * error, switches to the get-more footer and frees the pending slot. Code 4, network back,
 * restores the refresh footer and restarts image loading.
 */
package com.cyvaza.activity.search;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class SearchResultHandler extends Handler {

	final SearchResultAdapter owner;

	SearchResultHandler(SearchResultAdapter adapter) {
		this.owner = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			List list = (List) msg.obj;
			if (list == null) {
				owner.hasMore = false;
			} else {
				owner.hasMore = true;
				owner.items.addAll(list);
			}
			owner.notifyDataSetChanged();
			owner.activity.onSearchLoaded(owner);
			break;
		}
		case 2: {
			owner.loadingMore = true;
			// Clearing the token lets a later loadMore send a new request, and drops any late
			// reply to the failed one.
			owner.pendingRequest = null;
			owner.notifyDataSetChanged();
			break;
		}
		case 4: {
			owner.loadingMore = false;
			owner.imageLoader.restart();
			owner.notifyDataSetChanged();
		}
		default:
			break;

		}
	}
}
