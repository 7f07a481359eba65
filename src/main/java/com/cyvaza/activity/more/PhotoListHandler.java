/*
 * Turns the server's photo list reply into the profile photo grid on the UI thread. Every message
 * first hides the progress bar. what 1 rebuilds photoUrls from the reply, adds a loading bitmap
 * for each photo, and caches a copy of the list in MatchHelper; it then always appends the
 * add-photo entry and installs a fresh PhotoGridAdapter. what 2 only refreshes the grid, and what
 * 4 shows a data error toast.
 */
package com.cyvaza.activity.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.MatchHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PhotoListHandler extends Handler
{

    final MyProfilePhotoActivity activity;

    PhotoListHandler(MyProfilePhotoActivity myprofilephotoactivity)
    {
        super();
        activity = myprofilephotoactivity;
    }

    public void handleMessage(Message message)
    {
    	activity.progressBar.setVisibility(View.GONE);
        switch (message.what)
        {
        case 1: // '\001'
            try
            {
                String result = (String)message.obj;
                JSONObject jsonobject = new JSONObject(result);
                activity.photoUrls.clear();
                if (jsonobject.has("retcode") && jsonobject.getInt("retcode") == 1)
                {
                    // The msg field holds the photo URLs as a JSON array encoded in a string, so
                    // it has to be parsed a second time.
                    JSONArray jsonarray = new JSONArray(jsonobject.getString("msg"));
                    int i = jsonarray.length();
                    for (int j = 0; j < i; j++)
                    {
                        activity.photoUrls.add(jsonarray.getString(j));
                        // bitmapIndexes maps each URL to its index, and bitmaps gets a male or
                        // female loading image, so URL, index and bitmap line up by position.
                        activity.bitmapIndexes.put(jsonarray.get(j).toString(), j);
                        Bitmap bitmap;
                        if (activity.currentUser.sex.equals("m"))
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_male_portrait_loading_big);
                        else
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_female_portrait_loading_big);
                        activity.bitmaps.add(bitmap);
                    }

                }
                // The copy is taken before the add-photo entry is appended, so MatchHelper holds
                // only real photo URLs.
                MatchHelper.setCachedList(new ArrayList(activity.photoUrls));
            }
            catch (JSONException jsonexception)
            {
            	activity.logger.error("my photo parse json error:", jsonexception);
            } finally {
                // This runs even after a parse error, so the grid always ends with the add-photo
                // cell; its image is stored in imageCache under the same key.
                activity.photoUrls.add("MyProfilePhotoActivity:AddPhoto");
                Bitmap bitmap1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.add_photo);
                activity.imageCache.put("MyProfilePhotoActivity:AddPhoto", bitmap1);
                activity.photoListAdapter = new PhotoGridAdapter(activity, activity.context);
			    activity.photoGrid.setAdapter(activity.photoListAdapter);
            }
                break;
        case 2: // '\002'
            activity.photoListAdapter.notifyDataSetChanged();
            break;
        case 4: // '\004'
            Toast.makeText(activity.context, R.string.data_error, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
