/*
 * Dialog button listener that opens the Login activity from ProfileActivity.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.Login;

class ProfileLoginListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfileActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The activity serves as the Context for the explicit Intent.
        Intent intent = new Intent(activity, Login.class);
        activity.startActivity(intent);
    }

    ProfileLoginListener(ProfileActivity profileactivity)
    {
        super();
        activity = profileactivity;
    }
}
