/*
 * Groups one result tab's list view, adapter and query builder with the owning search activity.
 */
package com.cyvaza.activity.search;

import android.widget.ListView;

import com.cyvaza.activity.search.query.QueryBuilder;

class SearchTab {
	ListView listView;
	SearchResultAdapter adapter;
	QueryBuilder filterRule;
	final SearchPeople owner;

	SearchTab(SearchPeople context) {
		this.owner = context;
	}
}
