/*
 * Another ProfilePhotoGalleryActivity dialog button listener with an empty onClick, so pressing it
 * runs no code of its own.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class PhotoGalleryDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    PhotoGalleryDismissListener(ProfilePhotoGalleryActivity profilephotogalleryactivity)
    {
        super();
        activity = profilephotogalleryactivity;
    }
}
