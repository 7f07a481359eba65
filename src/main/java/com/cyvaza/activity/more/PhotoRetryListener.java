/*
 * Dialog button listener that runs the activity's deleteSelectedPhoto on every click, whichever
 * button index is passed.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class PhotoRetryListener
    implements android.content.DialogInterface.OnClickListener
{

    final MyProfilePhotoActivity activity;

    PhotoRetryListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        activity.deleteSelectedPhoto();
    }
}
