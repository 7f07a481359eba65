/*
 * Presents MailReadActivity's chatList as one row per mail. The count, the items and the rows are
 * all read from the activity's list at call time, so only the activity's notifyDataSetChanged
 * calls after each load redraw it.
 */
package com.cyvaza.activity.mail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvaza.R;

/**
 * The conversation with the correspondent on the mail read screen: one row per mail, with who
 * wrote it, when, and its text.
 */
class ChatListAdapter extends BaseAdapter {
	final MailReadActivity activity;

	ChatListAdapter(MailReadActivity activity) {
		this.activity = activity;
	}

	public int getCount() {
		return activity.chatList.size();
	}

	public Object getItem(int position) {
		return activity.chatList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is, and its three texts are set again below, so every
			// row sets all of them.
			convertView = LayoutInflater.from(activity).inflate(R.layout.mail_chat_list_item, parent, false);
		}
		ChatMessage message = (ChatMessage) activity.chatList.get(position);
		// A fromUid equal to the correspondent's uid marks their mail and shows the profile's
		// nickname as loaded so far; any other sender is the reader.
		String name = message.fromUid.equals(activity.uid) ? activity.userInfo.nickname
				: activity.getString(R.string.mail_read_me);
		((TextView) convertView.findViewById(R.id.mail_chat_name)).setText(name);
		((TextView) convertView.findViewById(R.id.mail_chat_time)).setText(MailReadActivity.formatTime(message.sendTime));
		((TextView) convertView.findViewById(R.id.mail_chat_content)).setText(message.content);
		return convertView;
	}
}
