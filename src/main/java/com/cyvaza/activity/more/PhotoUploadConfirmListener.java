/*
 * On confirmation, uploads the activity's pendingBitmap as the user's photo. The bitmap is
 * JPEG-encoded, wrapped in a stream and sent with the user id through the activity's
 * requestManager, and the returned token is kept for matching the reply.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.cyvaza.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

class PhotoUploadConfirmListener
    implements android.content.DialogInterface.OnClickListener
{

    final MyProfilePhotoActivity activity;

    PhotoUploadConfirmListener(MyProfilePhotoActivity myprofilephotoactivity)
    {
        activity = myprofilephotoactivity;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // Quality 30 out of 100 trades image detail for a smaller upload; pendingBitmap must be
        // set before this dialog is confirmed.
        activity.pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 30, bytearrayoutputstream);
        StringBuffer stringbuffer = new StringBuffer("uid=");
        stringbuffer.append(activity.currentUser.userId);
        stringbuffer.append("&type=photo");
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytearrayoutputstream.toByteArray());
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressMessage.setText(R.string.dialog_data_uploading);
        String request[] = {
            "photo/http_upload.php?", stringbuffer.toString()
        };
        // The activity itself is the response listener, and uploadToken identifies this request's
        // reply.
        activity.uploadToken = activity.requestManager.parseStream(activity, request, bytearrayinputstream, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }
}
