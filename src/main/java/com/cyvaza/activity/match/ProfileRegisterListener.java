/*
 * Dialog button listener that opens the RegisterType screen from ProfileActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.register.RegisterType;

class ProfileRegisterListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfileActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // No extras are added, so the registration screen starts with nothing from this profile.
        Intent intent = new Intent(activity, RegisterType.class);
        activity.startActivity(intent);
    }

    ProfileRegisterListener(ProfileActivity profileactivity)
    {
        super();
        activity = profileactivity;
    }
}
