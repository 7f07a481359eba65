/*
 * Wraps a scroll picker as either one height column or a min/max pair, chosen once by init. Kind 1
 * adds a single ranged slot and sets isSingle; any other positive kind adds the min slot and then
 * the max slot, at indices 0 and 1; zero or a negative kind adds nothing. The getters and setters
 * read and move slot positions through the superclass, and each acts only in its own mode: outside
 * it the getters return 0 and the setters do nothing.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvaza.R;

import java.text.SimpleDateFormat;

public class HeightRangePickerView extends ScrollPickerView {
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH/mm");

	protected int minHeightIndex;
	protected int maxHeightIndex;
	protected boolean isSingle;

	public HeightRangePickerView(Context context) {
		super(context);
	}

	public HeightRangePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * In single mode this returns 0, which is also a valid slot index, so a caller must already
	 * know the mode to read the result.
	 */
	public int getMaxHeight() {
		if (isSingle) {
			return 0;
		} else {
			return getSlotIndex(maxHeightIndex);
		}
	}

	public int getMinHeight() {
		if (isSingle) {
			return 0;
		} else {
			return getSlotIndex(minHeightIndex);
		}
	}

	public int getRegHeight() {
		if (isSingle) {
			return getSlotIndex(0);
		} else {
			return 0;
		}
	}

	protected void init(int kind) {
		if (kind > 0) {
			if (kind == 1) {
				addSlot(getResources().getStringArray(R.array.register_height_picker), 5, ScrollType.Ranged);
				isSingle = true;
			} else {
				addSlot(getResources().getStringArray(R.array.height_range_picker_min), 5, ScrollType.Ranged);
				addSlot(getResources().getStringArray(R.array.height_range_picker_max), 5, ScrollType.Ranged);
				minHeightIndex = 0;
				maxHeightIndex = 1;
				isSingle = false;
			}
		}
	}

	public void setMaxHeight(int index, boolean smooth) {
		if (!isSingle) {
			if (smooth) {
				setSlotIndexByScroll(maxHeightIndex, index);
			} else {
				setSlotIndex(maxHeightIndex, index);
			}
		}
	}

	public void setMinHeight(int index, boolean smooth) {
		if (!isSingle) {
			if (smooth) {
				setSlotIndexByScroll(minHeightIndex, index);
			} else {
				setSlotIndex(minHeightIndex, index);
			}
		}
	}

	public void setRegHeight(int index, boolean smooth) {
		if (isSingle) {
			if (smooth) {
				setSlotIndexByScroll(0, index);
			} else {
				setSlotIndex(0, index);
			}
		}
	}
}
