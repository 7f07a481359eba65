/*
 * Per-row cache of a mate selection cell's views and of the index that cell currently shows.
 */
package com.cyvaza.activity.more;

import android.widget.ImageView;
import android.widget.TextView;

final class MateSelectionViewHolder
{

    int position;
    TextView titleView;
    TextView detailView;
    ImageView imageView;
}
