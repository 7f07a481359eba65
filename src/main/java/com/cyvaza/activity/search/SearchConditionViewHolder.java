/*
 * Holds a row's looked-up views and last bound position, kept in the row's tag.
 */
package com.cyvaza.activity.search;

import android.widget.ImageView;
import android.widget.TextView;

final class SearchConditionViewHolder {
	ImageView imageView;
	TextView detailView;
	TextView titleView;
	
	int position;
}
