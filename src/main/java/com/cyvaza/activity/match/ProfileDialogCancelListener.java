/*
 * Dialog button listener for ProfileActivity whose onClick runs no code, so the button does
 * nothing of its own.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class ProfileDialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfileActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    ProfileDialogCancelListener(ProfileActivity profileactivity)
    {
        super();
        activity = profileactivity;
    }
}
