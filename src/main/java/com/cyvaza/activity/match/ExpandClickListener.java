/*
 * View click handler that advances the match screen by calling the activity's showNext.
 */
package com.cyvaza.activity.match;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {

	final MatchActivity activity;

	ExpandClickListener(MatchActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onClick(View v) {

		activity.showNext();

	}
}
