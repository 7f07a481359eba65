/*
 * Caches one row's icon and text views so getView skips repeated lookups.
 */
package com.cyvaza.activity.square;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

    ImageView icon;

    TextView title;

    TextView description;

}
