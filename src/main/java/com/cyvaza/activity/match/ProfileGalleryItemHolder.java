/*
 * Holds the ImageView of one ProfileActivity gallery row for reuse through the view tag.
 */
package com.cyvaza.activity.match;

import android.widget.ImageView;

class ProfileGalleryItemHolder
{

    ImageView imageView;
    final ProfileActivity activity;

    ProfileGalleryItemHolder(ProfileActivity profileactivity)
    {
        super();
        activity = profileactivity;
    }
}
