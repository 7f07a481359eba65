/*
 * Click listener that opens the photo upload guide by starting UploadPhotoGuide from the profile
 * photo activity, using that activity's context.
 */
package com.cyvaza.activity.more;

import android.content.Intent;
import android.view.View;

class OpenUploadGuideListener
    implements android.view.View.OnClickListener
{

    final MyProfilePhotoActivity activity;

    OpenUploadGuideListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(View view)
    {
        Intent intent = new Intent(activity.context, com.cyvaza.activity.more.UploadPhotoGuide.class);
        activity.startActivity(intent);
    }
}
