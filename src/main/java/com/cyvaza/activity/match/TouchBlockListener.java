/*
 * Touch handler that returns true for every event, marking each one as consumed.
 */
package com.cyvaza.activity.match;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener implements View.OnTouchListener {

	final MatchActivity activity;

	TouchBlockListener(MatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
