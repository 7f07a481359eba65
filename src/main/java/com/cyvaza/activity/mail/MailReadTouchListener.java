/*
 * Touch handler that returns true for every event, so it consumes all touches and the view's own
 * touch handling never receives them.
 */
package com.cyvaza.activity.mail;

import android.view.MotionEvent;
import android.view.View;

class MailReadTouchListener implements View.OnTouchListener {
	final MailReadActivity activity;

	MailReadTouchListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return true;
	}
}
