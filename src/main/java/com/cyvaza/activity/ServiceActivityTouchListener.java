/*
 * Set on ServiceActivity's progress overlay; onTouch reports each event as handled, so nothing
 * else processes touches on it.
 */
package com.cyvaza.activity;

import android.view.MotionEvent;
import android.view.View;

class ServiceActivityTouchListener implements View.OnTouchListener{
	 final ServiceActivity activity;
	 	ServiceActivityTouchListener(ServiceActivity activity){
	 		this.activity=activity;
	 	}
	// swallows all touches on the progress overlay
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
