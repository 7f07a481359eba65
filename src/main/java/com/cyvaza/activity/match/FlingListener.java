package com.cyvaza.activity.match;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyvaza.util.StreamUtils;

/**
 * Turns horizontal flings into paging between profiles.
 */
public class FlingListener implements GestureDetector.OnGestureListener {

	MatchActivity activity;

	Context context;

	FlingListener(Context context,MatchActivity ma) {
		this.context=context;
		activity=ma;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float distance=Math.abs(e1.getX()-e2.getX());
		 
		// A leftward fling must travel more than a quarter of the screen width. A rightward one is
		// measured against the same quarter of the screen width.
		if (e1.getX() - e2.getX() > 0.0f&&distance>StreamUtils.getScreenWidth(context)/4) {
			activity.showNext();
		} else if (e1.getX() - e2.getX() < 0.0f&&distance>StreamUtils.getScreenWidth(context)/4) {
			activity.showPrevious();

		}
		// The fling is consumed even when neither threshold is met.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
