/*
 * Holds one Square menu row: its icon, title and description, plus the owning activity.
 */
package com.cyvaza.activity.square;

import android.graphics.drawable.Drawable;

public class SquareItem {

    Drawable icon;

    String title;

    String description;
    final SquareActivity activity;

    protected SquareItem(SquareActivity activity) {
        this.activity = activity;
    }

}
