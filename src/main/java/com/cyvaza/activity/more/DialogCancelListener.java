/*
 * Dialog button listener bound to the profile photo activity; its click handler takes no action,
 * so the platform's default closing of the dialog is all that happens.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class DialogCancelListener
    implements android.content.DialogInterface.OnClickListener
{

    final MyProfilePhotoActivity activity;

    DialogCancelListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
