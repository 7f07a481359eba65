package com.cyvaza.activity.scroller;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A slot that does not scroll, such as the "/" between the date columns.
 */
class FixedSlotView extends AbstractSlotView {
	public FixedSlotView(Context context) {
		super(context);
	}

	@Override
	public int getLabelIndex() {
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(labels[0], labelRight, fontOffset + centerOffset, textPaint);
	}

	@Override
	public void scrollToLabelIndex(int label) {
	}
}
