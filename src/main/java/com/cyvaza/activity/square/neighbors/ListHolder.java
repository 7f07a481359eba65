/*
 * Groups the list view, its adapter and the query rule of one Neighbors screen, which owns this
 * holder.
 */
package com.cyvaza.activity.square.neighbors;

import android.widget.ListView;

import com.cyvaza.activity.search.query.QueryBuilder;

class ListHolder {
	final Neighbors activity;
	ListView listView;
	NeighborsAdapter adapter;
	QueryBuilder rule;

	ListHolder(Neighbors activity) {
		this.activity = activity;
	}
}
