/*
 * Holds one row's child views, looked up once in createItemView and kept as the row's tag so
 * getView can rebind them.
 */
package com.cyvaza.activity.square.neighbors;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView headImage;
	ImageView onlineImage;
	TextView nameText;
	TextView summaryText;
	TextView locationText;
	TextView distanceText;
	Button matchButton;
	TextView serviceText;
	
	final  NeighborsAdapter adapter;
	
	ViewHolder( NeighborsAdapter adapter){
		this.adapter = adapter;
	}
}
