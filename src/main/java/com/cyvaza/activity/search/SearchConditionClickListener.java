/*
 * Sends any click it is attached to on to the activity's submitConditions, whichever view was
 * clicked.
 */
package com.cyvaza.activity.search;

import android.view.View;

class SearchConditionClickListener implements View.OnClickListener {
	final SearchConditionActivity activity;
	
	SearchConditionClickListener(SearchConditionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.submitConditions();
	}
}
