/*
 * Resets the map screen's page counter whenever the map is dragged, and returns false so the map
 * still handles the touch.
 */
package com.cyvaza.activity.square.map;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

    final FriendsOnMap activity;

    TouchListener(FriendsOnMap activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                activity.pageIndex = 0;
                break;
        }
        return false;
    }

}
