/*
 * A picker with one ranged slot added by init from the given strings; getIndex and setIndex read
 * and move slot 0, through setSlotIndexByScroll when smooth is true, else setSlotIndex.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.util.AttributeSet;

public class SinglePickerView extends ScrollPickerView {
	public SinglePickerView(Context context) {
		super(context);
	}

	public SinglePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getIndex() {
		return getSlotIndex(0);
	}

	protected void init(String[] arrays) {
		addSlot(arrays, 5, ScrollType.Ranged);
	}

	public void setIndex(int index, boolean smooth) {
		if (smooth) {
			setSlotIndexByScroll(0, index);
		} else {
			setSlotIndex(0, index);
		}
	}
}
