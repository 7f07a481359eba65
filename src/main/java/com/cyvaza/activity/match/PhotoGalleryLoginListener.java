/*
 * Dialog button listener that opens the Login activity from ProfilePhotoGalleryActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.Login;

class PhotoGalleryLoginListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The activity itself is the Context, so the login screen starts on top of the gallery.
        Intent intent = new Intent(activity, Login.class);
        activity.startActivity(intent);
    }

    PhotoGalleryLoginListener(ProfilePhotoGalleryActivity profilephotogalleryactivity)
    {
        super();
        activity = profilephotogalleryactivity;
    }
}
