/*
 * Plain holder for one row's views (an avatar, six text fields and a VIP icon) plus the row's
 * position in the list.
 */
package com.cyvaza.activity.square.missedencounters;

import android.widget.ImageView;
import android.widget.TextView;

public final class EncounterViewHolder {
	protected EncounterViewHolder(){}

	ImageView avatar;

	TextView nameText;

	TextView ageText;

	TextView heightText;

	TextView marriageText;

	TextView timeText;

	TextView locationText;

	ImageView vipIcon;
	
	int position;
}
