/*
 * Caches one system mail row's views and position for reuse.
 */
package com.cyvaza.activity.mail;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class SystemMailViewHolder {
	CheckBox checkBox;
	ImageView readStatusIcon;
	TextView titleText;
	TextView summaryText;
	int position;
}
