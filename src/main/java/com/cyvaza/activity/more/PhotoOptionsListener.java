/*
 * Acts on the photo options dialog by item index: 0 opens the context menu on contextList, 1
 * reloads the photo list, 2 shows dialog 3, and any other index does nothing.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class PhotoOptionsListener
    implements android.content.DialogInterface.OnClickListener
{

    final MyProfilePhotoActivity activity;

    PhotoOptionsListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        switch (i)
        {
        default:
            break;

        case 0: // '\0'
            activity.openContextMenu(activity.contextList);
            break;

        case 1: // '\001'
            activity.reloadPhotoList();
            break;

        case 2: // '\002'
            activity.showDialog(3);
            break;
        }
    }
}
