/*
 * Handles the server's reply to a photo delete on the UI thread. Every message first hides the
 * activity's progress bar. Only what 5 is processed: the retcode in the reply string decides
 * between removing the photo and showing a failure toast.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoDeleteHandler extends Handler
{

    final MyProfilePhotoActivity activity;

    PhotoDeleteHandler(MyProfilePhotoActivity myprofilephotoactivity)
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

        case 5: // '\005'
            try
            {
                JSONObject jsonobject = new JSONObject((String)message.obj);
                switch (jsonobject.getInt("retcode"))
                {
                case 1:
                	// retcode 1 removes the entry at selectedPosition from photoUrls and refreshes
                	// the grid, so selectedPosition must still point at the photo the delete was
                	// sent for.
                	activity.photoUrls.remove(activity.selectedPosition);
                    Toast.makeText(activity.context, R.string.photo_delete_success, Toast.LENGTH_LONG).show();
                    activity.photoListAdapter.notifyDataSetChanged();
                    break;

                default:
                    Toast.makeText(activity.context, R.string.photo_delete_failed, Toast.LENGTH_LONG).show();
                    break;
                }
            }
            catch (JSONException jsonexception)
            {
            	// A malformed reply is only logged; the user sees no toast.
            	activity.galleryLogger.error("split data has error ", jsonexception);
            }
            break;
        }
    }
}
