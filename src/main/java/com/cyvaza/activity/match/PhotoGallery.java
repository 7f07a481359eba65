/*
 * Gallery that turns each fling into a single one-item step through onKeyDown, instead of free
 * scrolling.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PhotoGallery extends Gallery
{
  public PhotoGallery(Context context, AttributeSet styledAttributes) {
    super(context, styledAttributes);
  }

  private boolean isMovingRight(MotionEvent e1, MotionEvent e2) {
    return e2.getX() > e1.getX();
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    int keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
    if(isMovingRight(e1, e2)) {
      keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
    }
    onKeyDown(keyCode, null);
    return true;
  }
}
