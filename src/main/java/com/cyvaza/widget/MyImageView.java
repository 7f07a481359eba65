package com.cyvaza.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * The photo gallery's image view (ProfilePhotoGalleryActivity.makeView); the zoom touch listener
 * works on it as on any ImageView.
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
}
