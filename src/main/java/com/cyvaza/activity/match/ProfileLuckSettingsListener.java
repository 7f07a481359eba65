/*
 * When its dialog button is clicked, saves the checkbox choice on the user held by loginManager
 * and opens LuckSettingsActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyvaza.activity.more.LuckSettingsActivity;
import com.cyvaza.service.config.UserInfo;

class ProfileLuckSettingsListener implements android.content.DialogInterface.OnClickListener
{

    final ProfileActivity activity;
    final CheckBox checkBox;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        UserInfo userinfo = activity.loginManager.getCurrentUser();
        // Checked stores "false" in notifyThisLogin and unchecked stores "true"; isFirstLaunch is
        // then set to "false", and the user is saved before the screen starts.
        if (checkBox.isChecked())
            userinfo.notifyThisLogin = "false";
        else
            userinfo.notifyThisLogin = "true";
        userinfo.isFirstLaunch = "false";
        activity.loginManager.setCurrentUser(userinfo);
        Intent intent = new Intent(activity.context, LuckSettingsActivity.class);
        activity.startActivity(intent);
    }

    ProfileLuckSettingsListener(ProfileActivity profileactivity, CheckBox checkbox)
    {
        super();
        activity = profileactivity;
        checkBox = checkbox;
    }
}
