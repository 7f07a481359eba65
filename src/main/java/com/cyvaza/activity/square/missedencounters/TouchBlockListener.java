/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling never runs.
 */
package com.cyvaza.activity.square.missedencounters;

import android.view.MotionEvent;
import android.view.View;

class TouchBlockListener
	implements android.view.View.OnTouchListener{
	
	final MissedEncounters owner;

	TouchBlockListener(MissedEncounters e){
		owner = e;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionevent){
		return true;
	}
}
