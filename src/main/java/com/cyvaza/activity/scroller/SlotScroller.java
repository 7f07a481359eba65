package com.cyvaza.activity.scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroll position of one slot, in pixels: offset 0 centres label 0 and offset unit*n centres
 * label n. A ranged slot keeps the offset in 0..maxOffset; a cyclic one lets it run on and
 * counts indices round.
 */
class SlotScroller {
	private Scroller scroller;
	private int offset;
	private int maxOffset;
	private int unit;
	private boolean cyclic;

	public SlotScroller(Context context) {
		scroller = new Scroller(context);
	}

	public void setRange(int maxOffset, int unit, boolean cyclic) {
		this.maxOffset = maxOffset;
		this.unit = unit;
		this.cyclic = cyclic;
		offset = clamp(offset);
		if (!scroller.isFinished()) {
			scroller.setFinalY(clamp(scroller.getFinalY()));
		}
	}

	/**
	 * Index of the label nearest the centre; a cyclic slot may give any int, callers wrap it.
	 */
	public int getCurrentIndex() {
		return Math.round((float) offset / unit);
	}

	public int getCurrentLabelOffset() {
		return offset - getCurrentIndex() * unit;
	}

	public void jumpToIndex(int index) {
		scroller.forceFinished(true);
		offset = clamp(index * unit);
	}

	/**
	 * Starts an animated move; computeOffset advances it.
	 */
	public void moveToIndex(int index) {
		scroller.forceFinished(true);
		int target = clamp(index * unit);
		scroller.startScroll(0, offset, 0, target - offset);
	}

	public void drag(int dy) {
		scroller.forceFinished(true);
		offset = clamp(offset + dy);
	}

	public void fling(int velocityY) {
		int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
		int max = cyclic ? Integer.MAX_VALUE / 2 : maxOffset;
		scroller.fling(0, offset, 0, -velocityY, 0, 0, min, max);
	}

	/**
	 * One animation step. Returns false once the slot rests centred on a label.
	 */
	public boolean computeOffset() {
		if (scroller.computeScrollOffset()) {
			offset = clamp(scroller.getCurrY());
			return true;
		}
		if (getCurrentLabelOffset() != 0) {
			moveToIndex(getCurrentIndex());
			return true;
		}
		return false;
	}

	public void stop() {
		scroller.forceFinished(true);
	}

	private int clamp(int value) {
		if (cyclic) {
			return value;
		}
		return value < 0 ? 0 : value > maxOffset ? maxOffset : value;
	}
}
