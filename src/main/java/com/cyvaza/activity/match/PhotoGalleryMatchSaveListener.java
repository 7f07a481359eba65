/*
 * When its dialog button is clicked, optionally stamps today's date on the current user, then
 * shows dialog 22 and calls sendPhotoLuck(0).
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

class PhotoGalleryMatchSaveListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;
    final CheckBox checkBox;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Only a checked box stores todayDate as stampNotifyDate and saves the user with addUser;
        // the send happens either way.
        if (checkBox.isChecked())
        {
            activity.userManager.getCurrentUser().stampNotifyDate = activity.todayDate;
            activity.userManager.addUser(activity.userManager.getCurrentUser());
        }
        activity.showDialog(22);
        activity.sendPhotoLuck(0);
    }

    PhotoGalleryMatchSaveListener(ProfilePhotoGalleryActivity profilephotogalleryactivity, CheckBox checkbox)
    {
        super();
        activity = profilephotogalleryactivity;
        checkBox = checkbox;
    }
}
