/*
 * Caches one result row's views. createItemView fills it and stores it in the row's tag, so
 * getView can rebind recycled rows through bindViewHolder; owner links back to the adapter that
 * built it.
 */
package com.cyvaza.activity.search;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class SearchResultViewHolder {
	final SearchResultAdapter owner;
	ImageView headImage;
	ImageView onlineBadge;
	TextView nameView;
	TextView summaryView;
	TextView locationView;
	TextView photoView;
	Button matchButton;
	TextView serviceView;

	SearchResultViewHolder(SearchResultAdapter adapter) {
		this.owner = adapter;
	}
}
