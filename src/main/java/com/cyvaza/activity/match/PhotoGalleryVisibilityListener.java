/*
 * When its dialog button is clicked, stores the checkbox choice on the current user and reruns the
 * activity's daily photo luck check.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.service.config.UserInfo;

class PhotoGalleryVisibilityListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;
    final CheckBox checkBox;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        UserInfo userinfo = activity.userManager.getCurrentUser();
        // Same inversion as the luck settings listener (checked gives "false"), but isFirstLaunch
        // becomes "true" and no new screen opens.
        if (checkBox.isChecked())
            userinfo.notifyThisLogin = "false";
        else
            userinfo.notifyThisLogin = "true";
        userinfo.isFirstLaunch = "true";
        activity.userManager.setCurrentUser(userinfo);
        activity.checkDailyPhotoLuck();
    }

    PhotoGalleryVisibilityListener(ProfilePhotoGalleryActivity profilephotogalleryactivity, CheckBox checkbox)
    {
        super();
        activity = profilephotogalleryactivity;
        checkBox = checkbox;
    }
}
