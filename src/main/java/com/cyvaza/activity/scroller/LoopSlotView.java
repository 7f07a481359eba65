/*
 * Makes a slot cyclic: the scroller runs unclamped, and every index it gives is wrapped into the
 * label range. Drawing tells the pick handler when the centred label changes.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A slot whose labels wrap round: past the last label comes the first again.
 */
class LoopSlotView extends AbstractSlotView {
	public LoopSlotView(Context context) {
		super(context);
		cyclic = true;
	}

	@Override
	public int getLabelIndex() {
		return wrap(scroller.getCurrentIndex());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int index = getLabelIndex();
		if (index != oldIndex && pickhandler != null) {
			oldIndex = index;
			pickhandler.sendEmptyMessage(1);
		}
		int offset = scroller.getCurrentLabelOffset();
		for (int i = -3; i <= 3; i++) {
			// Seven rows, three on each side of the centre, are shifted by the part-row offset so
			// the labels glide between positions.
			canvas.drawText(labels[wrap(index + i)], labelRight, fontOffset + centerOffset
					+ labelHeight * i - offset, textPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scroller.setRange(labelHeight * (labels.length - 1), labelHeight, true);
		initialMove();
	}

	@Override
	public void scrollToLabelIndex(int label) {
		handler.removeCallbacks(scrollHandler);
		if (isShown()) {
			scroller.moveToIndex(label);
			handler.post(scrollHandler);
		} else {
			setInitializeIndex(label, 2);
		}
	}

	private int wrap(int index) {
		// The double modulo keeps negatives in range: with 12 labels, -1 gives 11. An empty list
		// gives 0.
		return labels.length == 0 ? 0 : ((index % labels.length) + labels.length) % labels.length;
	}
}
