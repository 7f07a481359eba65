/*
 * Touch listener that returns true for every event, so each event counts as handled and the view's
 * own touch handling never runs.
 */
package com.cyvaza.activity.more;

import android.view.MotionEvent;
import android.view.View;

class TouchConsumeListener implements View.OnTouchListener {
	final private MyMateSelectionActivity more;

	TouchConsumeListener(MyMateSelectionActivity more) {
		this.more = more;
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
