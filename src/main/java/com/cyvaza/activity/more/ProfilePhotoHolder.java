/*
 * View holder carrying one photo's ImageView along with the MyProfilePhotoActivity it belongs to.
 */
package com.cyvaza.activity.more;

import android.widget.ImageView;

/**
 * 个人相册的Holder类
 * 
 * 
 */
public final class ProfilePhotoHolder {

	final MyProfilePhotoActivity activity;


public ProfilePhotoHolder(MyProfilePhotoActivity activity) {
			super();
			this.activity = activity;
		}

/**
 * 该相片的View
 */
public ImageView imageView;

};
