/*
 * A slot showing a bounded label list, clamping its position to the ends instead of wrapping.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.graphics.Canvas;

class RangedSlotView extends AbstractSlotView {
	public RangedSlotView(Context context) {
		super(context);
	}
	
	@Override
	public int getLabelIndex(){
		// With 10 labels, a scroller index of -1 gives 0 and an index of 12 gives 9.
		int index = scroller.getCurrentIndex();
		int size = labels.length;
		if (index < 0)          index = 0;
		else if (index >= size) index = size - 1;
		return index;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setTextSize(25);
		int index     = scroller.getCurrentIndex();
		// Message 1 is sent only when the index changes between draws.
		if (index != oldIndex && pickhandler != null) {
			oldIndex = index;
			pickhandler.sendEmptyMessage(1);
		}
		int offset    = scroller.getCurrentLabelOffset();
		int size      = labels.length;
		// Draws the current label and up to three on each side, skipping rows outside the array.
		for (int i = -3; i <= 3; i++) {
			int n = index + i;
			if (n >= 0 && n < size) {
				canvas.drawText(labels[n], labelRight, fontOffset + centerOffset
						+ labelHeight * i - offset, textPaint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The range is (labels.length - 1) rows of labelHeight, so 10 labels span nine rows.
		scroller.setRange(labelHeight * (labels.length - 1), labelHeight, false);
		initialMove();
	}

	@Override
	public void scrollToLabelIndex(int label) {
		handler.removeCallbacks(scrollHandler);
		// When the view is hidden, the index is stored through setInitializeIndex instead.
		if (isShown()) {
			scroller.moveToIndex(label);
			handler.post(scrollHandler);
		} else {
			setInitializeIndex(label, 2);
		}
	}
}
