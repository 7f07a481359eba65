/*
 * When its dialog button is clicked, closes dialog 3, shows dialog 21 and asks photoAccessRequest
 * for the stamp number, optionally saving today's date.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class PhotoGalleryRefreshListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;
    final CheckBox checkBox;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.dismissDialogSafely(3);
        activity.showDialog(21);
        activity.photoAccessRequest.requestStampNum();
        // The date is stamped after the request is sent, and only when the box is checked.
        if (checkBox.isChecked())
        {
            activity.userManager.getCurrentUser().stampNotifyDate = activity.todayDate;
            activity.userManager.addUser(activity.userManager.getCurrentUser());
        }
    }

    PhotoGalleryRefreshListener(ProfilePhotoGalleryActivity profilephotogalleryactivity, CheckBox checkbox)
    {
        super();
        activity = profilephotogalleryactivity;
        checkBox = checkbox;
    }
}
