/*
 * Swipeable photo upload guide: the pages sit in a ViewFlipper, and horizontal flings move between
 * them. onTouchEvent feeds touches to a GestureDetector that reports back to this activity, and
 * only onFling acts on them. The back button gets an UploadGuideCloseListener built from this
 * activity.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ViewFlipper;

public class UploadPhotoGuide extends Activity  implements GestureDetector.OnGestureListener{

	protected ViewFlipper flipper;
	protected GestureDetector gestureDetector;
	protected Button backButton;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this
				.setContentView(com.cyvaza.R.layout.upload_photo_guide);
		flipper = (ViewFlipper) findViewById(com.cyvaza.R.id.details);
		gestureDetector = new GestureDetector(this);
		backButton = (Button) findViewById(com.cyvaza.R.id.btn_back);
		UploadGuideCloseListener closeListener = new UploadGuideCloseListener(this);
		this.backButton.setOnClickListener(closeListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity receives only the touches no child view consumed, so flings over views that
		// handle their own touches do not turn pages.
		return gestureDetector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 左右滑动切换页面
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Index of the last page; with three pages this is 2, so a left fling while page 2 is
		// showing does nothing.
		int views = this.flipper.getChildCount() - 1;
		int curDisplay = this.flipper.getDisplayedChild();
		if (e1.getX() > e2.getX()) {
			if (curDisplay < views) {
				flipper.showNext();
			}
		} else if (e1.getX() < e2.getX()) {
			// The right-moving animation pair is set only for the backward step, and the
			// left-moving pair is restored afterwards, so forward steps keep their direction.
			flipper.setInAnimation(this.getApplicationContext(),
					com.cyvaza.R.anim.push_right_in);
			flipper.setOutAnimation(this.getApplicationContext(),
					com.cyvaza.R.anim.push_right_out);
			if (curDisplay > 0) {
				flipper.showPrevious();
			}
			flipper.setInAnimation(this.getApplicationContext(),
					com.cyvaza.R.anim.push_left_in);
			flipper.setOutAnimation(this.getApplicationContext(),
					com.cyvaza.R.anim.push_left_out);

		} else {
			// Equal start and end x is not treated as a swipe.
			return false;
		}
		return true;

	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
