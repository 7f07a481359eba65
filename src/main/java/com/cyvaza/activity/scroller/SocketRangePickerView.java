/*
 * A two-slot picker whose min and max slots are both filled from the socket_range_picker_max
 * string array. Both constructors call init, so callers need no separate call. Slot 0 holds the
 * minimum and slot 1 the maximum. The setters scroll to an index when smooth is true and set it
 * directly otherwise, and the getters read a slot's index.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvaza.R;

import java.text.SimpleDateFormat;

public class SocketRangePickerView extends ScrollPickerView {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH/mm");

	protected int minAgeIndex;
	protected int maxAgeIndex;

	public SocketRangePickerView(Context context) {
		super(context);
		init();
	}

	public SocketRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getMaxAge() {
		return getSlotIndex(maxAgeIndex);
	}

	public int getMinAge() {
		return getSlotIndex(minAgeIndex);
	}
	
	protected void init() {
		addSlot(getResources().getStringArray(R.array.socket_range_picker_max), 5, ScrollType.Ranged);
		addSlot(getResources().getStringArray(R.array.socket_range_picker_max), 5, ScrollType.Ranged);
		minAgeIndex = 0;
		maxAgeIndex = 1;
	}

	public void setMaxAge(int index, boolean smooth) {
		if (smooth) {
			setSlotIndexByScroll(maxAgeIndex, index);
		} else {
			setSlotIndex(maxAgeIndex, index);
		}
	}

	public void setMinAge(int index, boolean smooth) {
		if (smooth) {
			setSlotIndexByScroll(minAgeIndex, index);
		} else {
			setSlotIndex(minAgeIndex, index);
		}
	}
}
