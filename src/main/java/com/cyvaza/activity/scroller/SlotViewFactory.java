/*
 * Maps Loop, Ranged and None to their slot view classes.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;

class SlotViewFactory {
	public static AbstractSlotView create(Context context, ScrollPickerView.ScrollType type) {
		// Returns null if the type matches none of the three cases.
		AbstractSlotView view = null;
		switch (type) {
		case Loop:
			view = new LoopSlotView(context);
			break;

		case Ranged:
			view = new RangedSlotView(context);
			break;

		case None:
			view = new FixedSlotView(context);
			break;
		}
		return view;
	}
}
