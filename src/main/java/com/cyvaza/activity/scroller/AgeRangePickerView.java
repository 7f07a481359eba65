/*
 * Builds two ranged wheels, five visible rows each, from string-array resources: child slot 0 is
 * the minimum and slot 1 the maximum. Getters and setters translate into ScrollPickerView slot
 * calls and deal in positions within those arrays, not in the label text.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvaza.R;

import java.text.SimpleDateFormat;

/**
 * 年龄范围选择器
 */
public class AgeRangePickerView extends ScrollPickerView {

	protected int minAgeIndex;
	protected int maxAgeIndex;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH/mm");

	public AgeRangePickerView(Context context) {
		super(context);
		init();
	}

	public AgeRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public int getMaxAge() {
		return getSlotIndex(this.maxAgeIndex);
	}

	public int getMinAge() {
		return getSlotIndex(this.minAgeIndex);
	}

	/**
	 * Both constructors run this, so the addSlot order fixes the slot numbers stored below.
	 */
	protected void init() {
		String[] min = getResources().getStringArray(R.array.age_range_picker_min);
		String[] sec = getResources().getStringArray(R.array.age_range_picker_max);
		addSlot(min, 5, ScrollType.Ranged);
		addSlot(sec, 5, ScrollType.Ranged);
		this.minAgeIndex = 0;
		this.maxAgeIndex = 1;
	}

	/**
	 * With anim true the wheel scrolls to the position; with false it jumps there directly.
	 */
	public void setMaxAge(int age, boolean anim) {
		if (anim) {
			setSlotIndexByScroll(maxAgeIndex, age);
		} else {
			setSlotIndex(maxAgeIndex, age);
		}
	}

	public void setMinAge(int age, boolean anim) {
		if (anim) {
			setSlotIndexByScroll(minAgeIndex, age);
		} else {
			setSlotIndex(minAgeIndex, age);
		}
	}
}
