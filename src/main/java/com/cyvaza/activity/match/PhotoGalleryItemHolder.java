/*
 * Holds the ImageView of one ProfilePhotoGalleryActivity thumbnail row so the adapter can reuse it
 * through the view tag.
 */
package com.cyvaza.activity.match;

import android.widget.ImageView;

class PhotoGalleryItemHolder
{

    ImageView imageView;
    final ProfilePhotoGalleryActivity activity;

    PhotoGalleryItemHolder(ProfilePhotoGalleryActivity profilephotogalleryactivity)
    {
        super();
        activity = profilephotogalleryactivity;
    }
}
