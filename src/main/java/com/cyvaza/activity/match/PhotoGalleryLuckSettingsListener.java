/*
 * When its dialog button is clicked, saves the current user's notification choice from a checkbox
 * and then opens LuckSettingsActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyvaza.activity.more.LuckSettingsActivity;
import com.cyvaza.service.config.UserInfo;

class PhotoGalleryLuckSettingsListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfilePhotoGalleryActivity activity;
    final CheckBox checkBox;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        UserInfo userinfo = activity.userManager.getCurrentUser();
        // The checkbox inverts into the string flag: checked stores "false", unchecked stores
        // "true".
        if (checkBox.isChecked())
            userinfo.notifyThisLogin = "false";
        else
            userinfo.notifyThisLogin = "true";
        // isFirstLaunch is cleared and the user is written back through setCurrentUser before the
        // new screen starts.
        userinfo.isFirstLaunch = "false";
        activity.userManager.setCurrentUser(userinfo);
        Intent intent = new Intent(activity.context, LuckSettingsActivity.class);
        activity.startActivity(intent);
    }

    PhotoGalleryLuckSettingsListener(ProfilePhotoGalleryActivity profilephotogalleryactivity, CheckBox checkbox)
    {
        super();
        activity = profilephotogalleryactivity;
        checkBox = checkbox;
    }
}
