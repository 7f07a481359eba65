/*
 * Dialog button listener holding the profile photo activity; clicking runs no code of its own and
 * leaves closing the dialog to the platform default.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class DialogDismissListener
    implements android.content.DialogInterface.OnClickListener
{

    final MyProfilePhotoActivity activity;

    DialogDismissListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
