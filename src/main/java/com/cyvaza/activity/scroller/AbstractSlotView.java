package com.cyvaza.activity.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One column of a ScrollPickerView. The subclass draws the labels around the centred one; this
 * class measures the rows, keeps the scroll position and turns drags and flings into it.
 */
abstract class AbstractSlotView extends View {
	protected String[] labels = new String[0];
	protected Paint textPaint;
	protected int labelHeight;
	protected int centerOffset;
	protected int fontOffset;
	protected int labelRight;
	/** Last centred index the pick handler was told about. */
	protected int oldIndex;
	protected Handler pickhandler;
	protected SlotScroller scroller;
	protected boolean cyclic;
	protected Handler handler = new Handler();
	/** Advances the scroller one frame and redraws until it rests. */
	protected Runnable scrollHandler = new Runnable() {
		@Override
		public void run() {
			boolean moving = scroller.computeOffset();
			invalidate();
			if (moving) {
				handler.postDelayed(this, 16);
			}
		}
	};
	private Paint bandPaint;
	private int initIndex;
	private int initMode;
	private int lastY;
	private VelocityTracker velocityTracker;

	public AbstractSlotView(Context context) {
		super(context);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(25);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		labelHeight = 40;
		fontOffset = (int) (-(fm.ascent + fm.descent) / 2);
		bandPaint = new Paint();
		bandPaint.setColor(0xFFDDE8F5);
		scroller = new SlotScroller(context);
		scroller.setRange(0, labelHeight, false);
	}

	public abstract int getLabelIndex();

	/**
	 * Animated move to the label; a subclass may defer it until the slot is shown.
	 */
	public abstract void scrollToLabelIndex(int index);

	/**
	 * New labels; the scroll range follows and the selection stays, clamped to the new list.
	 */
	public void setLabels(String[] labels) {
		this.labels = labels;
		scroller.setRange(labelHeight * (labels.length - 1), labelHeight, cyclic);
	}

	public void setPickHandler(Handler h) {
		pickhandler = h;
	}

	/**
	 * Selects the label at once, shown or not.
	 */
	public void jumpToLabelIndex(int index) {
		handler.removeCallbacks(scrollHandler);
		initMode = 0;
		scroller.jumpToIndex(index);
		invalidate();
	}

	/**
	 * Keeps an index for initialMove to apply once the slot has its size; mode 2 scrolls there,
	 * any other mode jumps.
	 */
	void setInitializeIndex(int index, int mode) {
		initIndex = index;
		initMode = mode;
	}

	void initialMove() {
		if (initMode == 2) {
			scroller.moveToIndex(initIndex);
			handler.post(scrollHandler);
		} else if (initMode != 0) {
			scroller.jumpToIndex(initIndex);
		}
		initMode = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(labelHeight * 5, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerOffset = h / 2;
		labelRight = w / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, centerOffset - labelHeight / 2, getWidth(), centerOffset + labelHeight / 2, bandPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(scrollHandler);
			scroller.stop();
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			scroller.drag(lastY - y);
			lastY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				scroller.fling(velocity);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			handler.post(scrollHandler);
			break;
		}
		return true;
	}
}
