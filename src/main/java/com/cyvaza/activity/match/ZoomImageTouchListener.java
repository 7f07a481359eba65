/*
 * Touch handler for an ImageView that supports pinch zoom, panning and swipe navigation between
 * match items. Each event first refreshes the view and bitmap sizes. While only one finger has
 * been used, events go to a GestureDetector whose ZoomGestureListener turns long flings into item
 * changes. Once two fingers touch, single-finger events drag the matrix instead. On lift, the
 * image is snapped to the view edges, moved to another item, or restored when it no longer exceeds
 * the view. setBitmap must run before touches are handled, because its reset call creates the
 * point objects used throughout.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomImageTouchListener implements View.OnTouchListener {
	/**
	 * Working transform. It is copied from the view when each gesture starts and written back with
	 * setImageMatrix.
	 */
	Matrix matrix = new Matrix();
	Bitmap bitmap;
	int bitmapWidth;
	int viewWidth;
	int bitmapHeight;
	int viewHeight;
	ImageView imageView;
	GestureDetector gestureDetector;
	/**
	 * True from a single-finger DOWN in multi-touch mode until the lift; moves pan the image only
	 * while it is set.
	 */
	boolean dragging;
	// last point of the first finger
	PointF firstPoint;
	// center of the view
	PointF center;
	// last point of the second finger
	PointF secondPoint;

	boolean scaling;
	int mode = 0;
	Context context;
	// last distance between two touch point
	float lastSpacing = 1;

	/**
	 * Set once a drag actually pans the image. A lift while this is still false on an enlarged
	 * image counts as a tap.
	 */
	boolean moved;

	/**
	 * Slack in pixels: the image counts as larger than the view only when it exceeds a view
	 * dimension by more than this.
	 */
	int touchMargin = 5;

	float scaleThreshold = 50;

	/**
	 * Minimum finger travel in pixels before a single-finger drag pans the image.
	 */
	float moveThreshold = 5;

	/**
	 * Set by any multi-pointer event. It is cleared only when a lift finds the image back within
	 * the view or restores its size. While it is set, single-finger events bypass the gesture
	 * detector.
	 */
	boolean multiTouch;

	public ZoomImageTouchListener(Context context) {
		super();
		this.context = context;
		// gestureListener is already set here, because field initializers run before the
		// constructor body whatever their position in the class.
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * Returns the distance between the first two pointers, so it is only called while at least two
	 * are down.
	 */
	private float calcSpacing(MotionEvent event) {
		float deltaX = event.getX(0) - event.getX(1);
		float deltaY = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
	}

	// check first pointer is move or second point is move
	private boolean isPointerMoved(MotionEvent event) {
		// Uses a fixed 5-pixel tolerance against the positions stored at the last applied step, so
		// small jitter does not rescale the image.
		boolean firstPointerMoved = Math.abs(event.getX(0) - firstPoint.x) > 5f
				|| Math.abs(event.getY(0) - firstPoint.y) > 5f;
		boolean secondPointerMoved = Math.abs(event.getX(1) - secondPoint.x) > 5f
				|| Math.abs(event.getY(1) - secondPoint.y) > 5f;
		return firstPointerMoved || secondPointerMoved;
	}

	/**
	 * get the bounds of the image in the view under the given matrix
	 * 
	 * @param matrix
	 * @param imageView
	 * @return the image bounds
	 */
	public ImageBounds getImageBounds(Matrix matrix, ImageView imageView) {
		// Reads only the translation and scale entries, so rotation or skew is not reflected. For
		// example, translation (10, 20), scale 2 and a 100x50 drawable give left 10, top 20, right
		// 210 and bottom 120.
		float[] m = new float[9];
		Rect rect = imageView.getDrawable().getBounds();
		matrix.getValues(m);
		ImageBounds bounds = new ImageBounds(this);
		bounds.left = m[Matrix.MTRANS_X];
		bounds.top = m[Matrix.MTRANS_Y];
		bounds.right = bounds.left + rect.width() * m[Matrix.MSCALE_X];
		bounds.bottom = bounds.top + rect.height() * m[Matrix.MSCALE_Y];
		return bounds;
	}

	protected GestureDetector.OnGestureListener gestureListener = new ZoomGestureListener(this);

	/**
	 * Drops any zoom or pan and creates the point objects that onTouch writes into.
	 */
	public void reset() {
		matrix = new Matrix();
		multiTouch = false;
		dragging = false;
		firstPoint = new PointF();
		secondPoint = new PointF();
		center = new PointF();
		scaling = false;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// A new image therefore always starts unzoomed.
		reset();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Without a bitmap, the event is not consumed.
		if (bitmap == null) {
			return false;
		}

		imageView = (ImageView) v;

		// setImageMatrix only takes effect in MATRIX scale type, so that type is forced on every
		// event.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		viewWidth = imageView.getMeasuredWidth();
		viewHeight = imageView.getMeasuredHeight();
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		// Integer halves of the view size; zoom always pivots here, not on the fingers.
		center.set(viewWidth / 2, viewHeight / 2);

		// deal with multi touch event first
		if (event.getPointerCount() > 1 && imageView.isShown()) {

			multiTouch = true;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				// Zoom starts from whatever transform the view currently shows, including one
				// produced by CENTER_INSIDE.
				matrix.set(imageView.getImageMatrix());
				firstPoint.set(event.getX(0), event.getY(0));
				secondPoint.set(event.getX(1), event.getY(1));
				lastSpacing = calcSpacing(event);
				break;

			case MotionEvent.ACTION_MOVE:
				if (!isPointerMoved(event)) {
					return true;
				}
				float spacing = calcSpacing(event);
				float scale = 1;
				// Pinches with the fingers 60 pixels apart or less are ignored. For example,
				// lastSpacing 100 and spacing 120 give scale 1.2 around the view center, while 120
				// to 100 gives about 0.83.
				if (spacing > 60f) {
					scale = spacing / lastSpacing;
					if (scale < 1) {
						scaling = false;
					} else {
						// Once scaling is set, further zoom-in steps are dropped until a zoom-out
						// clears it.
						if (scaling && scale > 1) {
							return true;
						}
					}
					matrix.postScale(scale, scale, center.x, center.y);
					imageView.setImageMatrix(matrix);
					firstPoint.set(event.getX(0), event.getY(0));
					secondPoint.set(event.getX(1), event.getY(1));
					lastSpacing = spacing;
					// stop zooming in once the image is twice the view's size
					ImageBounds bounds = getImageBounds(matrix, imageView);
					float boundWidth = bounds.right - bounds.left;
					float boundHeight = bounds.bottom - bounds.top;
					// Reaching twice the view size in both dimensions sets scaling, which caps
					// further zoom-in.
					if (boundWidth >= 2 * viewWidth
							&& boundHeight >= 2 * viewHeight) {
						scaling = true;
					}
					lastSpacing = spacing;
				}

			// MOVE falls through to here, where it only breaks.
			case MotionEvent.ACTION_POINTER_UP:
				break;

			default:
				break;
			}

		} else if (!multiTouch) {
			// just one pointer, use gesture detection
			return gestureDetector.onTouchEvent(event);
		} else {
			// just one pointer, do the move
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				matrix.set(imageView.getImageMatrix());
				firstPoint.set(event.getX(), event.getY());
				dragging = true;
				break;

			case MotionEvent.ACTION_UP:
				// Bounds are measured once here, so every check below uses the position from
				// before any snapping in this lift.
				ImageBounds bounds = getImageBounds(matrix, imageView);
				float boundWidth = bounds.right - bounds.left;
				float boundHeight = bounds.bottom - bounds.top;

				// A lift without panning, on an image larger than the view, is passed on as a
				// click.
				if (!moved && dragging
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					dragging = false;
					moved = false;
					return imageView.performClick();
				}

				dragging = false;
				moved = false;

				// check right overlap
				if (bounds.right < viewWidth
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					// align to the right edge, or go to the next image
					if (bounds.right > 2 * viewWidth / 3) {
						// With a viewWidth of 480 the cutoff is 320. A right edge at 400 shifts
						// the image 80 pixels right, while one at 300 shows the next item instead.
						matrix.postTranslate(viewWidth - bounds.right, 0);
						imageView.setImageMatrix(matrix);
					} else {
						((MatchActivity) context).showNext();
					}
				}

				// check top overlap, and offset this
				if (bounds.top > 0
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					// The top edge is below the view top, so the image shifts up to align with it.
					matrix.postTranslate(0, 0 - bounds.top);
					imageView.setImageMatrix(matrix);
				}
				// check bottom overlap
				if (bounds.bottom < viewHeight
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					// The bottom edge is above the view bottom, so the image shifts down to align
					// with it.
					matrix.postTranslate(0, viewHeight - bounds.bottom);
					imageView.setImageMatrix(matrix);
				}
				// check left overlap
				if (bounds.left > 0
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					// A left edge within the first third of the view snaps to 0. Anything further
					// right is treated as a swipe to the previous item.
					if (bounds.left < viewWidth / 3) {
						// align to the left edge
						matrix.postTranslate(0 - bounds.left, 0);
						imageView.setImageMatrix(matrix);
					} else {
						// This local shadows the moved field. When showPrevious reports no change,
						// the view falls back to CENTER_INSIDE.
						boolean moved = ((MatchActivity) context)
								.showPrevious();
						if (moved) {
							matrix.postTranslate(0 - bounds.left, 0);
							imageView.setImageMatrix(matrix);
						} else {
							imageView
									.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
					}
				}

				// image no larger than the view: back to gesture mode
				if (boundWidth <= viewWidth + touchMargin
						&& boundHeight <= viewHeight + touchMargin) {
					// The image fits the view again, so the next single-finger touches go back to
					// the gesture detector.
					multiTouch = false;
				}

				// If the image has shrunk below the bitmap's own size, each axis is scaled back.
				// For example, a 300x200 bitmap shown at 150x100 gets factors 2 and 2 about the
				// center. CENTER_INSIDE then takes over and multi-touch mode ends.
				if (boundWidth < bitmapWidth || boundHeight < bitmapHeight) {
					// smaller than the bitmap: restore its size
					matrix.postScale(bitmapWidth / boundWidth, bitmapHeight
							/ boundHeight, center.x, center.y);
					imageView.setImageMatrix(matrix);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					multiTouch = false;
				}

				return true;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				break;
			}

			// Pans by the finger movement since the last applied step, but only when it exceeds
			// moveThreshold and the image is larger than the view. Updating firstPoint makes each
			// step incremental.
			if (dragging) {
				ImageBounds bounds = getImageBounds(matrix, imageView);
				float boundWidth = bounds.right - bounds.left;
				float boundHeight = bounds.bottom - bounds.top;

				float dx = firstPoint.x - event.getX();
				float dy = firstPoint.y - event.getY();

				if ((Math.abs(dy) > moveThreshold || Math.abs(dx) > moveThreshold)
						&& (boundWidth > viewWidth + touchMargin || boundHeight > viewHeight
								+ touchMargin)) {
					matrix.postTranslate(-dx, -dy);
					imageView.setImageMatrix(matrix);
					firstPoint.set(event.getX(), event.getY());
					moved = true;

				}
			}

		}
		return true;
	}
}
