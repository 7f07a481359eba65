/*
 * Caches one received-mail row's views and position, so recycled rows skip view lookups.
 */
package com.cyvaza.activity.mail;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class RecvAllViewHolder {
	CheckBox checkBox;
	ImageView readStatusIcon;
	ImageView flagIcon;
	TextView senderText;
	TextView subjectText;
	TextView feeText;
	int position;

	protected RecvAllViewHolder() {}
}
