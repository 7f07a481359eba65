/*
 * A dialog button listener for ProfilePhotoGalleryActivity whose onClick runs no code, so pressing
 * the button triggers nothing beyond the dialog's own handling.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class PhotoGalleryCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    PhotoGalleryCancelListener(ProfilePhotoGalleryActivity profilephotogalleryactivity)
    {
        super();
        activity = profilephotogalleryactivity;
    }
}
