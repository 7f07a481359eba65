/*
 * Handles the confirm button of the batch dialog (Neighbors dialog 1). It takes up to 13
 * neighbours not already in the send history, makes them the current targets and posts one batch
 * request. The new router token replaces pendingRequest, so Neighbors.onResponse treats the batch
 * reply like a single send and disables all those rows on success. The batch is recorded in the
 * history right after posting.
 */
package com.cyvaza.activity.square.neighbors;

import android.content.DialogInterface;

import com.cyvaza.service.AppServices;

import java.util.Iterator;
import java.util.Set;

class SendMoreListener implements DialogInterface.OnClickListener {
	final Neighbors activity;

	SendMoreListener(Neighbors activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dlg, int which) {
		Set uids = this.activity.getSelectedUids();
		this.activity.selectedUids.clear();
		this.activity.selectedUids.addAll(uids);

		StringBuilder sb = new StringBuilder();
		sb.append("from=").append(
				AppServices.getInstance().getConfigManager().getCurrentUser().userId);

		// Targets are numbered in set iteration order: uids 5 and 9 give &to={0:'5',1:'9'}, and an
		// empty set gives &to={}.
		sb.append("&to={");
		int i = 0;
		for (Iterator iterator = uids.iterator(); iterator.hasNext();) {
			Long uid = (Long) iterator.next();
			if (i > 0) {
				sb.append(",");
			}
			sb.append(i).append(":'").append(uid).append("'");
			i++;
		}

		sb.append("}&clientid=").append(AppServices.getInstance().getStringLookup().getValue("clientID")).append("&src=2");
		this.activity.showDialog(0);
		
		this.activity.pendingRequest = AppServices.getInstance().getMessageRouter().parseText(this.activity, new String[] { "msg/dosend_more.php?", sb.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		
		this.activity.sendRecord.recordSent(uids);
	}
}
