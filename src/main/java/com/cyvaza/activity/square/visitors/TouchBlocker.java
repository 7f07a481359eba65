/*
 * Consumes every touch by returning true; it is set on the progress bar so touches can't pass
 * through while loading.
 */
package com.cyvaza.activity.square.visitors;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener
{
    final Visitors visitors;

    TouchBlocker(Visitors visitors1)
    {
        visitors = visitors1;
    }

    @Override
    public boolean onTouch( View v, MotionEvent event)
    {
        return true;
    }
}
