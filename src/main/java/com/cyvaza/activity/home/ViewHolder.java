/*
 * Holds a grid cell's image view, kept in the view's tag.
 */
package com.cyvaza.activity.home;

import android.widget.ImageView;

class ViewHolder {
	
	final HomeActivity activity;
	
	public ImageView imageView;
	
	ViewHolder(HomeActivity activity)
	{
	    this.activity = activity;
	}
}
