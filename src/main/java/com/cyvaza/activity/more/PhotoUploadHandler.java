/*
 * Shows the outcome of a photo upload on the UI thread. Every message first hides the progress
 * bar. what 3 parses the server reply, picks a toast from retcode and msg, then releases the list
 * request and reloads the photo list. what 4 and what 6 show the data error and image processing
 * error toasts.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoUploadHandler extends Handler
{

    final MyProfilePhotoActivity activity;

    PhotoUploadHandler(MyProfilePhotoActivity myprofilephotoactivity)
    {
        super();
        activity = myprofilephotoactivity;
    }

    public void handleMessage(Message message)
    {
        activity.progressBar.setVisibility(View.GONE);
        switch (message.what)
        {
        default:
            break;

        case 4: // '\004'
            Toast.makeText(activity.context, R.string.data_error, Toast.LENGTH_SHORT).show();
            break;

        case 3: // '\003'
            try
            {
                JSONObject jsonobject;
                String result = (String)message.obj;
                activity.logger.debug(result);
                jsonobject = new JSONObject(result);
                if (jsonobject.has("retcode"))
                {
                    // retcode 1 means success. Otherwise msg "-4" and "-5" select the size and
                    // type error toasts, and any other msg selects the general failure toast; a
                    // failing retcode with no msg shows no toast.
                    if (jsonobject.getInt("retcode") == 1)
                        Toast.makeText(activity.context, R.string.photo_upload_successful, Toast.LENGTH_SHORT).show();
                    else
                    if (jsonobject.has("msg"))
                    {
                        String failureCode = jsonobject.getString("msg");
                        if (failureCode.equals("-4"))
                            Toast.makeText(activity.context, R.string.avatar_upload_big, Toast.LENGTH_SHORT).show();
                        else
                        if (failureCode.equals("-5"))
                            Toast.makeText(activity.context, R.string.avatar_upload_type_error, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(activity.context, R.string.photo_upload_failed, Toast.LENGTH_SHORT).show();
                    }
                } else
                {
                    Toast.makeText(activity.context, R.string.photo_upload_failed, Toast.LENGTH_SHORT).show();
                }
                // Runs after any reply that parses fully, whether it reports success or not, so
                // the grid is rebuilt from the server's current photo list.
                activity.requestManager.setResult(activity.listToken);
                activity.reloadPhotoList();
            }
            catch (JSONException jsonexception)
            {
            	activity.logger.error("parse upload result error:", jsonexception);
            	// A malformed reply is logged and becomes message 4 on the activity's
            	// uploadHandler; this class answers message 4 with the data error toast.
            	activity.uploadHandler.sendEmptyMessage(4);
            }
            break;

        case 6: // '\006'
            Toast.makeText(activity.context, R.string.err_img_processing, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
