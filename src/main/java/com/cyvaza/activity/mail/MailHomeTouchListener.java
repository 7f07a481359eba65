/*
 * Consumes every touch on the view it is attached to, so that view never handles those events
 * itself.
 */
package com.cyvaza.activity.mail;

import android.view.MotionEvent;
import android.view.View;

class MailHomeTouchListener implements View.OnTouchListener {
	final MailHomeActivity activity;

	MailHomeTouchListener(MailHomeActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
}
