/*
 * Holds one register row's views and position, kept as the row's tag.
 */
package com.cyvaza.activity.register;

import android.widget.ImageView;
import android.widget.TextView;

final class CellViewHolder {
	TextView title;
	TextView detail;
	ImageView image;
	int position;
}
