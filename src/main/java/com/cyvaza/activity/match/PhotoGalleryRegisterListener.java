/*
 * Dialog button listener that opens the RegisterType screen from ProfilePhotoGalleryActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.register.RegisterType;

class PhotoGalleryRegisterListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Uses the activity as the Context; no extras are passed to the registration screen.
        Intent intent = new Intent(activity, RegisterType.class);
        activity.startActivity(intent);
    }

    PhotoGalleryRegisterListener(ProfilePhotoGalleryActivity profilephotogalleryactivity)
    {
        super();
        activity = profilephotogalleryactivity;
    }
}
