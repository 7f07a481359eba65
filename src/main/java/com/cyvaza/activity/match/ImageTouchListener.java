/*
 * Turns touches on a gallery photo into pan, page-swipe, rotate and zoom changes, all applied
 * through one shared Matrix that is copied from the view on each first finger down. One finger
 * either swipes to the neighbouring picture, when the image fits the view, or pans a larger image,
 * with edge snapping or a page change on lift. Two fingers spread more than 60 px apart rotate and
 * zoom around their midpoint. On second-finger lift the rotation snaps to a quarter turn and the
 * orientation is updated, then the image is enlarged to a minimum size and recentred. Each page
 * change updates the activity's selectedIndex, the gallery, the switcher and the progress bar,
 * then calls reset().
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.cyvaza.R;

import java.util.ArrayList;

public class ImageTouchListener implements View.OnTouchListener {
	/**
	 * Working transform; it is copied from the view on ACTION_DOWN and written back with
	 * setImageMatrix after each change.
	 */
	Matrix matrix = new Matrix();
	Context context;
	/**
	 * 0 = idle, 1 = one-finger drag, 2 = two-finger rotate/zoom; mode 2 is entered only when the
	 * fingers start more than 60 px apart.
	 */
	int touchMode = 0;
	PointF startPoint = new PointF();
	PointF secondPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing at the last applied two-finger step; the zoom factor is the new spacing
	 * divided by this.
	 */
	float oldSpacing = 1f;
	/**
	 * Pixels by which the image may exceed the view and still count as fitting it; fitting images
	 * swipe, larger ones pan and snap.
	 */
	int touchSlop = 5;
	/**
	 * Horizontal one-finger travel, in px, that turns a drag on a fitting image into a page
	 * change.
	 */
	float swipeMinDistance = 50;
	float moveSlop = 5;
	/**
	 * Set on second-finger lift when the image is at least twice the view in both axes; while set,
	 * zoom-in steps and rotation are ignored, and a zoom-out step clears it.
	 */
	boolean scaled;
	boolean clockwise;
	/**
	 * Signed degrees turned in the current two-finger gesture, positive for clockwise; reduced by
	 * % 360 once beyond ±360 and snapped on second-finger lift.
	 */
	float rotation;
	/**
	 * Quarter turn the image currently shows; ACTION_UP uses it to reorder the mapped edges
	 * returned by computeBounds.
	 */
	Direction orientation = Direction.NORTH;
	ArrayList bitmaps;
	ImageSwitcher imageSwitcher;
	Gallery gallery;
	/**
	 * Left animations are used when moving to the next picture, right ones when moving to the
	 * previous.
	 */
	protected Animation inLeftAnim, outLeftAnim, inRightAnim, outRightAnim;
	/**
	 * Taken from the list once here, so it is the upper limit for selectedIndex in all page-change
	 * checks.
	 */
	int pictureCount;
	/**
	 * Measured size of the touched view, refreshed on every event.
	 */
	int viewWidth, viewHeight;

	public ImageTouchListener(Context context, ImageSwitcher imageSwitcher,
			Gallery gallery, ArrayList bitmaps) {
		this.context = context;
		this.imageSwitcher = imageSwitcher;
		this.gallery = gallery;
		this.bitmaps = bitmaps;
		pictureCount = bitmaps.size();
		inLeftAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_left_in_2);
		outLeftAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_left_out_2);
		inRightAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_right_in_2);
		outRightAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_right_out_2);
	}

	/**
	 * Straight-line distance between pointers 0 and 1; for example (0,0) and (30,40) give 50,
	 * below the 60 px start threshold.
	 */
	private float spacing(MotionEvent motionEvent) {
		float dx = motionEvent.getX(0) - motionEvent.getX(1);
		float dy = motionEvent.getY(0) - motionEvent.getY(1);
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Counts a change of more than 5 px, either way, in x or y of either pointer.
	 */
	private boolean isMoved(MotionEvent motionEvent) {
		// Both pointer indexes are read, so this needs a second finger down; it compares against
		// the points saved at pointer-down or at the last applied step.
		boolean isMoved1 = (Math.abs(motionEvent.getX(0) - startPoint.x) > 5.0f)
				|| (Math.abs(motionEvent.getY(0) - startPoint.y) > 5.0f);
		boolean isMoved2 = (Math.abs(motionEvent.getX(1) - secondPoint.x) > 5.0f)
				|| (Math.abs(motionEvent.getY(1) - secondPoint.y) > 5.0f);
		return (isMoved1 || isMoved2);
	}

	/**
	 * Maps the drawable's origin to (left, top) and its far corner (width, height) to (right,
	 * bottom) using the matrix's scale, skew and translate values. For scale 2 with translate
	 * (10,20) on a 100x50 drawable that gives left 10, top 20, right 210, bottom 120. After a
	 * quarter or half turn the far corner can land left of or above the origin, so right < left or
	 * bottom < top is possible.
	 */
	public ViewBounds computeBounds(Matrix matrix, ImageView view) {
		float[] e = new float[9];
		Rect bounds = view.getDrawable().getBounds();
		matrix.getValues(e);
		ViewBounds vb = new ViewBounds(this);

		vb.left = e[2];
		vb.top = e[5];
		vb.right = (e[0] * bounds.width()) + (e[1] * bounds.height()) + e[2];
		vb.bottom = (e[3] * bounds.width()) + (e[4] * bounds.height()) + e[5];

		return vb;
	}

	/**
	 * Leaves orientation unchanged; called when a rotation snaps back to 0 or ±360 degrees.
	 */
	public void keepDirection() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.NORTH;
			break;
		case EAST:
			orientation = Direction.EAST;
			break;
		case SOUTH:
			orientation = Direction.SOUTH;
			break;
		case WEST:
			orientation = Direction.WEST;
			break;
		default:
			break;
		}
	}

	/**
	 * Advances orientation one quarter turn clockwise: NORTH, EAST, SOUTH, WEST, then back to
	 * NORTH.
	 */
	public void rotateRight() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.EAST;
			break;
		case EAST:
			orientation = Direction.SOUTH;
			break;
		case SOUTH:
			orientation = Direction.WEST;
			break;
		case WEST:
			orientation = Direction.NORTH;
			break;
		default:
			break;
		}
	}

	/**
	 * Steps orientation one quarter turn counter-clockwise, the inverse of rotateRight.
	 */
	public void rotateLeft() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.WEST;
			break;
		case EAST:
			orientation = Direction.NORTH;
			break;
		case SOUTH:
			orientation = Direction.EAST;
			break;
		case WEST:
			orientation = Direction.SOUTH;
			break;
		default:
			break;
		}
	}

	/**
	 * Moves orientation to the opposite direction.
	 */
	public void rotate180() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.SOUTH;
			break;
		case EAST:
			orientation = Direction.WEST;
			break;
		case SOUTH:
			orientation = Direction.NORTH;
			break;
		case WEST:
			orientation = Direction.EAST;
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the same mapping as rotate180; used for counter-clockwise snaps of about 180 degrees.
	 */
	public void rotate180Flip() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.SOUTH;
			break;
		case EAST:
			orientation = Direction.WEST;
			break;
		case SOUTH:
			orientation = Direction.NORTH;
			break;
		case WEST:
			orientation = Direction.EAST;
			break;
		default:
			break;
		}
	}

	/**
	 * Same mapping as rotateLeft; used when a clockwise turn snaps to 270 degrees, which equals
	 * one counter-clockwise quarter.
	 */
	public void rotateLeftFlip() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.WEST;
			break;
		case EAST:
			orientation = Direction.NORTH;
			break;
		case SOUTH:
			orientation = Direction.EAST;
			break;
		case WEST:
			orientation = Direction.SOUTH;
			break;
		default:
			break;
		}
	}

	/**
	 * Same mapping as rotateRight; used when a counter-clockwise turn snaps to -270 degrees.
	 */
	public void rotateRightFlip() {
		switch (orientation) {
		case NORTH:
			orientation = Direction.EAST;
			break;
		case EAST:
			orientation = Direction.SOUTH;
			break;
		case SOUTH:
			orientation = Direction.WEST;
			break;
		case WEST:
			orientation = Direction.NORTH;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears gesture state after a page change; the matrix itself is not cleared, since the next
	 * ACTION_DOWN copies the new view's matrix.
	 */
	public void reset() {
		scaled = false;
		touchMode = 0;
		startPoint = new PointF();
		secondPoint = new PointF();
		clockwise = false;
		rotation = 0.0f;
		orientation = Direction.NORTH; // start facing north
	}

	/**
	 * Needs an ImageView as the view and a ProfilePhotoGalleryActivity as the context, since both
	 * are cast unchecked, and a bitmap for every gallery position.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {

		ImageView view = (ImageView) v;
		// MATRIX scale type is required for setImageMatrix to take effect; page changes put the
		// switcher's new view back to FIT_CENTER.
		view.setScaleType(ImageView.ScaleType.MATRIX);

		viewWidth = view.getMeasuredWidth();
		viewHeight = view.getMeasuredHeight();

		// Only the bitmap's size is used, as the basis for the minimum size enforced after a
		// two-finger gesture.
		Bitmap pictureBitmap = (Bitmap) bitmaps.get(gallery
				.getSelectedItemPosition());
		int originalBitmapWidth = pictureBitmap.getWidth();
		int originalBitmapHeight = pictureBitmap.getHeight();

		if (view.isShown()) {
			switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Starting from the view's own matrix keeps the drag consistent with whatever the
				// view last showed.
				matrix.set(view.getImageMatrix());
				startPoint.set(motionEvent.getX(), motionEvent.getY());
				touchMode = 1;
				break;

			// Both points and the midpoint are recorded here so the next move can measure each
			// finger's turn about that midpoint.
			case MotionEvent.ACTION_POINTER_DOWN:
				startPoint.set(motionEvent.getX(0), motionEvent.getY(0));
				secondPoint.set(motionEvent.getX(1), motionEvent.getY(1));
				oldSpacing = spacing(motionEvent);
				if (oldSpacing > 60) { // set threshold
					midPoint.set((startPoint.x + secondPoint.x) / 2,
							(startPoint.y + secondPoint.y) / 2);
					touchMode = 2;
				}
				break;

			case MotionEvent.ACTION_UP:
				// Only a single-finger drag is settled here; a lift after two fingers just clears
				// the mode.
				if (touchMode == 1) {
					ViewBounds vb = computeBounds(matrix, view);
					float imageWidth = Math.abs(vb.right - vb.left);
					float imageHeight = Math.abs(vb.bottom - vb.top);

					// swap the edges according to the current orientation
					if (orientation == Direction.SOUTH) {
						// With the SOUTH half turn both axes are reversed, so swapping both pairs
						// restores left < right and top < bottom; EAST reverses only x and WEST
						// only y.
						float temp = vb.top;
						vb.top = vb.bottom;
						vb.bottom = temp;

						temp = vb.left;
						vb.left = vb.right;
						vb.right = temp;
					}
					if (orientation == Direction.EAST) {
						float temp = vb.left;
						vb.left = vb.right;
						vb.right = temp;
					}
					if (orientation == Direction.WEST) {
						float temp = vb.top;
						vb.top = vb.bottom;
						vb.bottom = temp;
					}

					// Right edge pulled inside the view on an oversized image: if it stays past
					// two thirds of the width, it snaps back to the view's edge, so with a 600 px
					// view a right edge at 450 moves by +150. Further in, the next picture is
					// shown, or at the last picture the edge snaps and a toast appears.
					if (vb.right < viewWidth) {
						if ((imageWidth > viewWidth + touchSlop)
								|| (imageHeight > viewHeight + touchSlop)) {
							if (vb.right > (viewWidth * 2 / 3)) {
								matrix.postTranslate(viewWidth - vb.right, 0);
							} else if (((ProfilePhotoGalleryActivity) context).selectedIndex < pictureCount - 1) {
								gallery.setSelection(++((ProfilePhotoGalleryActivity) context).selectedIndex);
								imageSwitcher.setInAnimation(inLeftAnim);
								imageSwitcher.setOutAnimation(outLeftAnim);
								BitmapDrawable drawable = new BitmapDrawable(
										(Bitmap) bitmaps
												.get(((ProfilePhotoGalleryActivity) context).selectedIndex));
								if (!ProfilePhotoGalleryActivity.photoSent[((ProfilePhotoGalleryActivity) context).selectedIndex]) {
									ProfilePhotoGalleryActivity.showProgressBar();
								} else {
									ProfilePhotoGalleryActivity.hideProgressBar();
								}
								imageSwitcher.setImageDrawable(drawable);
								((ImageView) imageSwitcher.getCurrentView())
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								// The break leaves the switch directly, so the old matrix is not
								// written back; reset() has already set touchMode to 0.
								reset();
								break;
							} else {
								matrix.postTranslate(viewWidth - vb.right, 0);
								((ProfilePhotoGalleryActivity) context).showToast(R.string.last_picture);
							}
						}
					}

					// Top and bottom gaps on an oversized image are closed by moving the image so
					// its edge meets the view's edge.
					if (vb.top > 0) {
						if ((imageWidth > viewWidth + touchSlop)
								|| (imageHeight > viewHeight + touchSlop)) {
							matrix.postTranslate(0, 0 - vb.top);
						}
					}
					if (vb.bottom < viewHeight) {
						if ((imageWidth > viewWidth + touchSlop)
								|| (imageHeight > viewHeight + touchSlop)) {
							matrix.postTranslate(0, viewHeight - vb.bottom);
						}
					}
					if (vb.left > 0) {
						if ((imageWidth > viewWidth + touchSlop)
								|| (imageHeight > viewHeight + touchSlop)) {
							// Mirror of the right-edge case: a left gap under a third of the width
							// snaps back, a larger one shows the previous picture unless this is
							// the first, in which case it just snaps.
							if (vb.left < (viewWidth / 3)) {
								matrix.postTranslate(0 - vb.left, 0);
							} else if (((ProfilePhotoGalleryActivity) context).selectedIndex > 0) {
								gallery.setSelection(--((ProfilePhotoGalleryActivity) context).selectedIndex);
								imageSwitcher.setInAnimation(inRightAnim);
								imageSwitcher.setOutAnimation(outRightAnim);
								BitmapDrawable drawable = new BitmapDrawable(
										(Bitmap) bitmaps
												.get(((ProfilePhotoGalleryActivity) context).selectedIndex));
								if (!ProfilePhotoGalleryActivity.photoSent[((ProfilePhotoGalleryActivity) context).selectedIndex]) {
									ProfilePhotoGalleryActivity.showProgressBar();
								} else {
									ProfilePhotoGalleryActivity.hideProgressBar();
								}
								imageSwitcher.setImageDrawable(drawable);
								((ImageView) imageSwitcher.getCurrentView())
										.setScaleType(ImageView.ScaleType.FIT_CENTER);
								reset();
								break;
							} else {
								matrix.postTranslate(0 - vb.left, 0);
							}
						}
					}

					view.setImageMatrix(matrix);
				}
				// Reached after every single-finger lift that did not change page, ending the
				// drag.
				touchMode = 0;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == 2) {
					// Clockwise totals snap to the nearest quarter: (0,45] back to 0, (45,135] to
					// 90, (135,225] to 180, (225,315] to 270 and (315,360] to 360. For example 100
					// degrees turns back by 10 and NORTH becomes EAST. A total of exactly 0 falls
					// to the else branch, where no range matches and nothing turns.
					if (rotation > 0.0f) {
						if ((rotation > 0.0f) && (rotation <= 45.0f)) {
							matrix.postRotate(0 - rotation, midPoint.x,
									midPoint.y);
							keepDirection();
						} else if ((rotation > 45.0f) && (rotation <= 90.0f)) {
							matrix.postRotate(90 - rotation, midPoint.x,
									midPoint.y);
							rotateRight();
						} else if ((rotation > 90.0f) && (rotation <= 135.0f)) {
							matrix.postRotate(90 - rotation, midPoint.x,
									midPoint.y);
							rotateRight();
						} else if ((rotation > 135.0f) && (rotation <= 180.0f)) {
							matrix.postRotate(180 - rotation, midPoint.x,
									midPoint.y);
							rotate180();
						} else if ((rotation > 180.0f) && (rotation <= 225.0f)) {
							matrix.postRotate(180 - rotation, midPoint.x,
									midPoint.y);
							rotate180();
						} else if ((rotation > 225.0f) && (rotation <= 270.0f)) {
							matrix.postRotate(270 - rotation, midPoint.x,
									midPoint.y);
							rotateLeftFlip();
						} else if ((rotation > 270.0f) && (rotation <= 315.0f)) {
							matrix.postRotate(270 - rotation, midPoint.x,
									midPoint.y);
							rotateLeftFlip();
						} else if ((rotation > 315.0f) && (rotation <= 360.0f)) {
							matrix.postRotate(360 - rotation, midPoint.x,
									midPoint.y);
							keepDirection();
						}
					} else { // rotate counterclockwise
						// Counter-clockwise totals snap the same way with opposite signs; for
						// example -50 degrees turns by -40 to reach -90 and NORTH becomes WEST.
						if ((rotation < 0.0f) && (rotation >= -45.0f)) {
							matrix.postRotate(0 - rotation, midPoint.x,
									midPoint.y);
							keepDirection();
						} else if ((rotation < -45.0f) && (rotation >= -90.0f)) {
							matrix.postRotate(-90 - rotation, midPoint.x,
									midPoint.y);
							rotateLeft();
						} else if ((rotation < -90.0f) && (rotation >= -135.0f)) {
							matrix.postRotate(-90 - rotation, midPoint.x,
									midPoint.y);
							rotateLeft();
						} else if ((rotation < -135.0f) && (rotation >= -180.0f)) {
							matrix.postRotate(-180 - rotation, midPoint.x,
									midPoint.y);
							rotate180Flip();
						} else if ((rotation < -180.0f) && (rotation >= -225.0f)) {
							matrix.postRotate(-180 - rotation, midPoint.x,
									midPoint.y);
							rotate180Flip();
						} else if ((rotation < -225.0f) && (rotation >= -270.0f)) {
							matrix.postRotate(-270 - rotation, midPoint.x,
									midPoint.y);
							rotateRightFlip();
						} else if ((rotation < -270.0f) && (rotation >= -315.0f)) {
							matrix.postRotate(-270 - rotation, midPoint.x,
									midPoint.y);
							rotateRightFlip();
						} else if ((rotation < -315.0f) && (rotation >= -360.0f)) {
							matrix.postRotate(-360 - rotation, midPoint.x,
									midPoint.y);
							keepDirection();
						}
					}
					// Bounds here include the snapped rotation, so their width and height are
					// on-screen sizes.
					rotation = 0.0f;

					ViewBounds vb = computeBounds(matrix, view);
					float imageWidth = Math.abs(vb.right - vb.left);
					float imageHeight = Math.abs(vb.bottom - vb.top);

					// Target minimum size is the bitmap's size, halved once if it exceeds the view
					// in either axis; a 1200x800 bitmap in a 600x900 view gives 600x400.
					int newBitmapWidth = originalBitmapWidth;
					int newBitmapHeight = originalBitmapHeight;
					if ((newBitmapHeight > viewHeight)
							|| (newBitmapWidth > viewWidth)) {
						newBitmapWidth = newBitmapWidth / 2;
						newBitmapHeight = newBitmapHeight / 2;
					}

					// An upright or upside-down image is compared with width against width; at
					// EAST or WEST the image is on its side, so the target width and height trade
					// places. Each axis gets its own factor, so the result may stretch.
					if ((orientation == Direction.NORTH)
							|| (orientation == Direction.SOUTH)) {
						if ((imageWidth < newBitmapWidth)
								|| (imageHeight < newBitmapHeight)) {
							matrix.postScale(newBitmapWidth / imageWidth,
									newBitmapHeight / imageHeight, midPoint.x,
									midPoint.y);
						}
					} else {
						if ((imageWidth < newBitmapHeight)
								|| (imageHeight < newBitmapWidth)) {
							matrix.postScale(newBitmapHeight / imageWidth,
									newBitmapWidth / imageHeight, midPoint.x,
									midPoint.y);
						}
					}

					// prevent over zoom
					if ((imageWidth >= (viewWidth * 2))
							&& (imageHeight >= (viewHeight * 2))) {
						// Measured before the minimum-size scaling, on the image as it was when
						// the finger lifted.
						scaled = true;
					}

					// Fresh bounds after scaling; the image is moved so their centre meets the
					// view's centre, so bounds left 100, right 500, top 0, bottom 600 in a 600x900
					// view move by (0,150).
					vb = computeBounds(matrix, view);
					matrix.postTranslate(viewWidth / 2
							- (vb.left + vb.right) / 2, viewHeight / 2
							- (vb.top + vb.bottom) / 2);

					view.setImageMatrix(matrix);
				}
				touchMode = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				// drag
				if (touchMode == 1) {
					ViewBounds vb = computeBounds(matrix, view);
					float imageWidth = Math.abs(vb.right - vb.left);
					float imageHeight = Math.abs(vb.bottom - vb.top);
					// dx and dy are start minus current, so moving the finger left or up makes
					// them positive.
					float moveX = Math.abs(startPoint.x - motionEvent.getX());
					float dx = (startPoint.x - motionEvent.getX());
					float dy = (startPoint.y - motionEvent.getY());
					float moveY = Math.abs(dy);

					// A fitting image moved more than 50 px left shows the next picture. At the
					// last picture a toast appears and, because the start point is then moved to
					// the finger, it repeats only after another 50 px.
					if ((dx > 0.0f) && (moveX > swipeMinDistance)
							&& (imageWidth <= (viewWidth + touchSlop))
							&& (imageHeight <= (viewHeight + touchSlop))) {
						// picture swipe right(fling left)
						if (((ProfilePhotoGalleryActivity) context).selectedIndex < pictureCount - 1) {
							gallery.setSelection(++((ProfilePhotoGalleryActivity) context).selectedIndex);
							imageSwitcher.setInAnimation(inLeftAnim);
							imageSwitcher.setOutAnimation(outLeftAnim);
							BitmapDrawable drawable = new BitmapDrawable(
									(Bitmap) bitmaps
											.get(((ProfilePhotoGalleryActivity) context).selectedIndex));
							if (!ProfilePhotoGalleryActivity.photoSent[((ProfilePhotoGalleryActivity) context).selectedIndex]) {
								ProfilePhotoGalleryActivity.showProgressBar();
							} else {
								ProfilePhotoGalleryActivity.hideProgressBar();
							}
							imageSwitcher.setImageDrawable(drawable);
							((ImageView) imageSwitcher.getCurrentView())
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							reset();
							break;
						} else {
							((ProfilePhotoGalleryActivity) context).showToast(R.string.last_picture);
						}
					} else if ((dx < 0.0f) && (moveX > swipeMinDistance)
							&& (imageWidth <= (viewWidth + touchSlop))
							&& (imageHeight <= (viewHeight + touchSlop))) {
						// picture swipe left(fling right)
						if (((ProfilePhotoGalleryActivity) context).selectedIndex > 0) {
							gallery.setSelection(--((ProfilePhotoGalleryActivity) context).selectedIndex);
							imageSwitcher.setInAnimation(inRightAnim);
							imageSwitcher.setOutAnimation(outRightAnim);
							BitmapDrawable drawable = new BitmapDrawable(
									(Bitmap) bitmaps
											.get(((ProfilePhotoGalleryActivity) context).selectedIndex));
							if (!ProfilePhotoGalleryActivity.photoSent[((ProfilePhotoGalleryActivity) context).selectedIndex]) {
								ProfilePhotoGalleryActivity.showProgressBar();
							} else {
								ProfilePhotoGalleryActivity.hideProgressBar();
							}
							imageSwitcher.setImageDrawable(drawable);
							((ImageView) imageSwitcher.getCurrentView())
									.setScaleType(ImageView.ScaleType.FIT_CENTER);
							reset();
							break;
						}
					} else if ((moveY > moveSlop) || (moveX > moveSlop)) {
						// Moves over 5 px pan an oversized image by the finger's movement; on a
						// fitting image a small move just waits, so the start point stays and
						// swipe distance keeps adding up.
						if ((imageWidth > viewWidth + touchSlop)
								|| (imageHeight > viewHeight + touchSlop)) {
							// translate image, if the direction is down(y plus)
							// or right(x plus), dx, dy will be minus
							matrix.postTranslate(0 - dx, 0 - dy);
						} else {
							break;
						}
					} else {
						// small moves keep the start point, so the swipe distance accumulates
						break;
					}
					view.setImageMatrix(matrix);
					// Moving the start point after each applied step makes the next pan use only
					// the new movement.
					startPoint.set(motionEvent.getX(), motionEvent.getY());
				} else if (touchMode == 2) {

					// ignore the event unless one of the pointers has moved
					if (!this.isMoved(motionEvent)) {
						break;
					}

					float newSpacing = spacing(motionEvent);
					// Below 60 px apart the step is skipped and the saved points stay, so the next
					// event is measured from them.
					if (newSpacing > 60) { // threshold
						// rotate
						// (pointer move)AB is start, CD is end, O is midPoint
						// calculate rotation
						double lineBC = Math.sqrt((startPoint.x - motionEvent
								.getX(0))
								* (startPoint.x - motionEvent.getX(0))
								+ (startPoint.y - motionEvent.getY(0))
								* (startPoint.y - motionEvent.getY(0)));
						// For pointer 0, B is its saved point, C its current point and O the
						// midpoint; the law of cosines gives the angle BOC. For O at the origin, B
						// at (100,0) and C at (0,100), OB = OC = 100 and BC = 141.4, so cos is 0
						// and the angle is 90 degrees.
						double lineOC = Math.sqrt((midPoint.x - motionEvent
								.getX(0))
								* (midPoint.x - motionEvent.getX(0))
								+ (midPoint.y - motionEvent.getY(0))
								* (midPoint.y - motionEvent.getY(0)));
						double lineBO = Math.sqrt((midPoint.x - startPoint.x)
								* (midPoint.x - startPoint.x)
								+ (midPoint.y - startPoint.y)
								* (midPoint.y - startPoint.y));
						double cosCOD = (lineOC * lineOC + lineBO * lineBO - lineBC
								* lineBC)
								/ (2 * lineOC * lineBO);
						// If a finger sits on the midpoint, or rounding pushes the cosine outside
						// [-1,1], the result is NaN, and the min test below then fails, so no
						// rotation is applied.
						double ccwVal = (Math.acos(cosCOD) * 180) / Math.PI;

						double lineAD = Math.sqrt((secondPoint.x - motionEvent
								.getX(1))
								* (secondPoint.x - motionEvent.getX(1))
								+ (secondPoint.y - motionEvent.getY(1))
								* (secondPoint.y - motionEvent.getY(1)));
						double lineOD = Math.sqrt((midPoint.x - motionEvent
								.getX(1))
								* (midPoint.x - motionEvent.getX(1))
								+ (midPoint.y - motionEvent.getY(1))
								* (midPoint.y - motionEvent.getY(1)));
						double lineAO = Math.sqrt((midPoint.x - secondPoint.x)
								* (midPoint.x - secondPoint.x)
								+ (midPoint.y - secondPoint.y)
								* (midPoint.y - secondPoint.y));
						double cosDOA = (lineOD * lineOD + lineAO * lineAO - lineAD
								* lineAD)
								/ (2 * lineOD * lineAO);

						double dcwVal = (Math.acos(cosDOA) * 180) / Math.PI;

						// Both fingers must turn more than 3 degrees; the larger of the two angles
						// is then used as the step.
						double rotationVal = Math.max(ccwVal, dcwVal);

						if (Math.min(ccwVal, dcwVal) > 3) {
							// Pointer 0's movement and side of the midpoint choose the sign: the
							// four listed quadrant and side combinations count as
							// counter-clockwise, every other combination as clockwise. Moves of 1
							// px or less in either axis, or a set scaled flag, apply no rotation.
							float x = (motionEvent.getX(0) - startPoint.x);
							float y = (motionEvent.getY(0) - startPoint.y);

							if ((Math.abs(x) > 1) && (Math.abs(y) > 1)
									&& !scaled) {
								if (((x < 0) && (y > 0))
										&& (motionEvent.getX(0) <= midPoint.x)) {
									clockwise = false;
								} else if (((x > 0) && (y > 0))
										&& (motionEvent.getX(0) <= midPoint.x)) {
									clockwise = false;
								} else if (((x < 0) && (y < 0))
										&& (motionEvent.getX(0) > midPoint.x)) {
									clockwise = false;
								} else if (((x > 0) && (y < 0))
										&& (motionEvent.getX(0) > midPoint.x)) {
									clockwise = false;
								} else {
									clockwise = true;
								}
								// need to negate rotValue if rotating
								// counterclockwise
								if (!clockwise) {
									rotationVal = 0 - rotationVal;
								}
								rotation += rotationVal;
								// The Java remainder keeps the sign, so -370 becomes -10 and
								// snapping still sees the turn direction.
								if (Math.abs(rotation) > 360.0f) {
									rotation = rotation % 360.0f;
								}
								matrix.postRotate((float) rotationVal,
										midPoint.x, midPoint.y);
							}
						}

						// zoom
						float scale = newSpacing / oldSpacing;
						// Once scaled, a zooming-in step leaves via break without updating the
						// saved points, so later spacing is still compared with the last applied
						// step.
						if (scale < 1.0f) {
							scaled = false;
						} else {
							if (scaled && (scale > 1.0f)) {
								break;
							}
						}
						// Uniform zoom about the midpoint; spacing going from 100 to 150 px scales
						// by 1.5.
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);

						view.setImageMatrix(matrix);
						// Saving points, midpoint and spacing makes each move incremental, so the
						// pivot follows the fingers and snapping on lift uses the last midpoint.
						startPoint.set(motionEvent.getX(0), motionEvent.getY(0));
						secondPoint
								.set(motionEvent.getX(1), motionEvent.getY(1));
						midPoint.set((startPoint.x + secondPoint.x) / 2f,
								(startPoint.y + secondPoint.y) / 2f);
						oldSpacing = newSpacing;
					}
				}
			// ACTION_MOVE runs on into this case, which only breaks.
			default:
				break;
			}
		}
		// Returning true keeps this listener receiving every event of the gesture, including ones
		// for a hidden view that are ignored.
		return true;
	}
}
