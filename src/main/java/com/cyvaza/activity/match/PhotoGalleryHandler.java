/*
 * Drives ProfilePhotoGalleryActivity's UI from message codes, running on the Looper of the thread
 * that created it. Every message first checks whether the number of loaded photos has reached the
 * number of URLs, to hide the big-picture spinner. The rest is done only while the activity's
 * isResumed flag is set. Photo codes refresh the gallery and switcher, and JSON replies about
 * photo luck choose which dialog opens next. Code 11 is the shared error path that shows a toast.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class PhotoGalleryHandler extends Handler {
   final ProfilePhotoGalleryActivity activity;

   PhotoGalleryHandler(ProfilePhotoGalleryActivity profilephotogalleryactivity) {
      super();
      this.activity = profilephotogalleryactivity;
   }

   public void handleMessage(Message msg) {
      int what = msg.what;
      // Once the loaded count reaches the number of URLs, the big-picture spinner is hidden.
      // This runs even when the activity is not resumed.
      int loadedCount = ProfilePhotoGalleryActivity.pendingCount;
      int photoCount = this.activity.photoUrls.size();
      if(loadedCount == photoCount) {
         ProfilePhotoGalleryActivity.bigPicProgress.setVisibility(View.GONE);
      }

      // While not resumed, every code below is ignored, so the message is lost rather than
      // deferred.
      if(this.activity.isResumed) {
         switch(what) {
         case 5:
            // msg.obj must carry the gallery position as an Integer; the big image is replaced
            // only when it equals the selected index.
            int position = ((Integer)msg.obj).intValue();
            ProfilePhotoGalleryActivity.galleryAdapter.notifyDataSetChanged();
            if(ProfilePhotoGalleryActivity.selectedIndex == position) {
               BitmapDrawable drawable = new BitmapDrawable((Bitmap)this.activity.photoBitmaps.get(position));
               ProfilePhotoGalleryActivity.photoSwitcher.setImageDrawable(drawable);
               ImageView currentView = (ImageView)ProfilePhotoGalleryActivity.photoSwitcher.getCurrentView();
               ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
               currentView.setScaleType(scaleType);
            }
            break;
         case 6:
            this.activity.dismissDialogSafely(22);
            // The result code travels in the message Bundle under rtnData, not in obj.
            int data = msg.getData().getInt("rtnData");
            this.activity.handleMailSendResult(data);
            break;
         case 9:
            try {
               this.activity.dismissDialogSafely(20);
               // msg.obj holds the reply text. A retcode of 0 opens dialog 3; any other retcode
               // opens dialog 22 and sends with argument 0; a missing retcode is reported through
               // message 11.
               String result = (String)msg.obj;
               JSONObject jsonObject = new JSONObject(result);
               if(jsonObject.has("retcode")) {
                  int status = jsonObject.getInt("retcode");
                  if(status == 0) {
                     this.activity.showDialog(3);
                  } else {
                     this.activity.showDialog(22);
                     this.activity.sendPhotoLuck(0);
                  }
               } else {
                  Handler resultHandler = this.activity.handler;
                  int errorWhat = 11;
                  resultHandler.sendEmptyMessage(errorWhat);
               }
               break;
            } catch (JSONException e) {
                Logger logger = ProfilePhotoGalleryActivity.logger;
                String text = "pre send luck parse json error:";
                logger.error(text, e);
                Handler resultHandler = this.activity.handler;
                int errorWhat = 11;
                resultHandler.sendEmptyMessage(errorWhat);
                break;
            }
         case 10:
            try {
                this.activity.dismissDialogSafely(21);
                String result = (String) msg.obj;
                // For {"retcode":1,"num":3}, dialog 22 opens and sendPhotoLuck(1) runs. A num of 0
                // opens dialog 4. A retcode other than 1 goes to message 11, and a retcode of 1
                // without num shows nothing.
                JSONObject object = new JSONObject(result);
                if (object.has("retcode")) {
                    int status = object.getInt("retcode");
                    if (status != 1) {
                        this.activity.handler.sendEmptyMessage(11);
                        break;
                    }
                    boolean hasNum = object.has("num");
                    if(hasNum) {
                        int value = object.getInt("num");
                        if(value > 0) {
                            this.activity.showDialog(22);
                            this.activity.sendPhotoLuck(1);
                        } else {
                            this.activity.showDialog(4);
                        }
                    }
                } else {
                    Handler resultHandler = this.activity.handler;
                    int errorWhat = 11;
                    resultHandler.sendEmptyMessage(errorWhat);
                }
                break;
            }catch(JSONException e) {
                ProfilePhotoGalleryActivity.logger.error("pre send luck parse json error:",e);
                this.activity.handler.sendEmptyMessage(11);
                break;
            }
         case 11:
             // Shared error path: a short toast with the data_error string.
             Context context = this.activity.context;
             int textId = R.string.data_error;
             Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
             break;
         case 500:
             // Closes all four request dialogs at once and hides the spinner.
             this.activity.dismissDialogSafely(20);
             this.activity.dismissDialogSafely(21);
             this.activity.dismissDialogSafely(22);
             this.activity.dismissDialogSafely(23);
             ProfilePhotoGalleryActivity.bigPicProgress.setVisibility(View.GONE);
             break;
         case 100000:
             ProfilePhotoGalleryActivity.galleryAdapter.notifyDataSetChanged();
             break;
         case 200000:
             ProfilePhotoGalleryActivity.bigPicProgress.setVisibility(View.GONE);
         }

      }
   }
}
