/*
 * Maps a tap on the mail list to an index in the list for the current tab and opens that mail.
 * Tabs 0 and 1 go through openMail, tabs 2 and 3 through openMailDetail.
 */
package com.cyvaza.activity.mail;

import android.view.View;
import android.widget.AdapterView;

class MailItemClickListener implements AdapterView.OnItemClickListener {
	final MailHomeActivity activity;

	MailItemClickListener(MailHomeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// List rows are one ahead of the mail lists, so row 3 becomes index 2. Row 0 yields -1,
		// which the bounds check rejects, as it does any index at or past the tab's list size.
		position--;

		switch (activity.currentTabIndex) {
		case 0:// 新信
			if (position < (activity.unreadMails.size()) && position >= 0) {
				activity.openMail(position);
			}
			break;
		case 1:// 收件
			if (position < (activity.recvMails.size()) && position >= 0) {
				activity.openMail(position);
			}
			break;
		case 2:// 发件
			if (position < (activity.sentMails.size()) && position >= 0) {
				activity.openMailDetail(position);
			}
			break;
		case 3:// 系统
			if (position < (activity.systemMails.size()) && position >= 0) {
				activity.openMailDetail(position);
			}
			break;
		}

	}
}
