/*
 * Gesture callbacks for single-finger input on the zoomable match image. Only flings act: a
 * horizontal swipe longer than a quarter of the screen width calls showNext or showPrevious.
 * owner.context must be a MatchActivity for the cast to succeed.
 */
package com.cyvaza.activity.match;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyvaza.util.StreamUtils;

class ZoomGestureListener implements GestureDetector.OnGestureListener {

	final ZoomImageTouchListener owner;

	ZoomGestureListener(ZoomImageTouchListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// If either event is null, the fling is consumed without navigating.
		if (e1 == null || e2 == null) {
			return true;
		}
		float xDistance = Math.abs(e1.getX() - e2.getX());
		float yDistance = Math.abs(e1.getY() - e2.getY());

		// For example, on a 480-pixel-wide screen the threshold is 120, so a leftward fling from
		// x=400 to x=250 (150 pixels) shows the next item.
		if (e1.getX() - e2.getX() > 0
				&& xDistance > StreamUtils.getScreenWidth(owner.context)/4) {
			((MatchActivity) owner.context).showNext();
		} else if (e1.getX() - e2.getX() < 0 && xDistance > StreamUtils.getScreenWidth(owner.context)/4) {
			((MatchActivity) owner.context).showPrevious();
		}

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
