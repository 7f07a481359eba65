/*
 * A second ProfileActivity dialog button listener with an empty onClick, so pressing it runs no
 * code of its own.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;

class ProfileDialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final ProfileActivity activity;

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    ProfileDialogDismissListener(ProfileActivity profileactivity)
    {
        super();
        activity = profileactivity;
    }
}
