/*
 * Callbacks for touch-up, scroll-end and single-tap events, each taking an int.
 */
package com.cyvaza.activity.scroller;

public interface ScrollPickerViewListener {
	public abstract void onTouchUp(int which);
	public abstract void onScrollEnd(int which);
	public abstract void onSingleTapUp(int which);
}
