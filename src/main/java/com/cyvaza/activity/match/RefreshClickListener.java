/*
 * View click handler that shows the progress layout, then calls the activity's openProfile.
 */
package com.cyvaza.activity.match;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final MatchActivity activity;

	RefreshClickListener(MatchActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onClick(View v) {

		activity.progressLayout.setVisibility(View.VISIBLE);
		activity.openProfile();

	}
}
