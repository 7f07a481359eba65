package com.cyvaza.activity.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of slots, one child view per addSlot call in the order added; subclasses address them by
 * that position.
 */
public class ScrollPickerView extends LinearLayout {

	public enum ScrollType {
		Loop, Ranged, None
	}

	public ScrollPickerView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ScrollPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	protected void addSlot(String[] labels, float weight, ScrollType type) {
		AbstractSlotView slot = SlotViewFactory.create(getContext(), type);
		slot.setLabels(labels);
		addView(slot, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
	}

	protected int getSlotIndex(int slot) {
		return ((AbstractSlotView) getChildAt(slot)).getLabelIndex();
	}

	protected void setSlotIndex(int slot, int index) {
		((AbstractSlotView) getChildAt(slot)).jumpToLabelIndex(index);
	}

	protected void setSlotIndexByScroll(int slot, int index) {
		((AbstractSlotView) getChildAt(slot)).scrollToLabelIndex(index);
	}

	/**
	 * Stops the slots' animations and drops their pick handlers.
	 */
	public void destroy() {
		for (int i = 0; i < getChildCount(); i++) {
			AbstractSlotView slot = (AbstractSlotView) getChildAt(i);
			slot.handler.removeCallbacks(slot.scrollHandler);
			slot.scroller.stop();
			slot.setPickHandler(null);
		}
	}
}
