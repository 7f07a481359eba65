/*
 * Applies adapter updates on the handler's thread, switching on message codes posted by the
 * adapter's callbacks and retry threads: page results, stored images, retries, connection loss and
 * reconnection.
 */
package com.cyvaza.activity.square.neighbors;

import android.os.Handler;
import android.os.Message;

import java.util.List;

class NeighborsHandler extends Handler {
	final NeighborsAdapter adapter;

	NeighborsHandler(NeighborsAdapter adapter){
		  this.adapter =adapter;
	}

	@Override
	public void handleMessage(Message message){

		switch (message.what) {
		case 0:
			List page = (List) message.obj;
			// A null page means an empty or unreadable response, so the footer row goes away.
			if (page == null)
				this.adapter.hasMore = false;
			else {
				this.adapter.hasMore = true;
				this.adapter.items.addAll(page);
			}
			if (!this.adapter.paused)
				this.adapter.notifyDataSetChanged();
			break;
		case 4:
			this.adapter.showGetMore = false;
			this.adapter.notifyDataSetChanged();
			break;
		case 1:
			// Removing the request first frees a slot, so requestPendingUrls can start another
			// download.
			String url = (String) this.adapter.requestUrls.remove(message.obj);
			this.adapter.applyImageToViews(url);
			this.adapter.requestPendingUrls();
			if (!this.adapter.updating)
				this.adapter.notifyDataSetChanged();
			break;
		case 3:
			String retryUrl = (String) message.obj;
			this.adapter.applyImageToViews(retryUrl);
			break;
		case 2:
			
			   this.adapter.requestUrls.clear();
			   this.adapter.waitingUrls.clear();
			   this.adapter.showGetMore = true;
			   this.adapter.pendingRequest = null;
			   this.adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}
}
