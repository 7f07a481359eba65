/*
 * Touch listener that returns true for every event, so the view's own touch handling never runs.
 */
package com.cyvaza.activity.match;

import android.view.MotionEvent;
import android.view.View;

class NoTouchListener implements View.OnTouchListener {
	final ProfileActivity activity;
	NoTouchListener(ProfileActivity profileActivity) {
		activity = profileActivity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
