/*
 * Runs FriendsOnMap's reply handling on the handler's thread. Message 1 carries a user search
 * reply and message 2 a send reply, both as strings.
 */
package com.cyvaza.activity.square.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

class FriendsOnMapHandler extends Handler {

    final FriendsOnMap activity;

    FriendsOnMapHandler(FriendsOnMap activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        String source = (String) msg.obj;
        // Dismissed for every message, including one whose what matches no case.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        switch (msg.what) {
            case 1:// read data
                activity.parseFriends(source);
                // An empty result shows a toast and returns before a new pin overlay is created,
                // so none is added.
                if (activity.friends.size() == 0) {
                    Toast.makeText(activity.context, R.string.no_data_record, Toast.LENGTH_SHORT).show();
                    return;
                }
                activity.buildOverlayItems();
                Drawable pin = activity.getResources().getDrawable(R.drawable.pin);
                // Assigned before loadMarkerImages runs, because handleStream, which it may call,
                // updates this overlay.
                activity.pinOverlay = new MatchItemOverlay(activity.context, pin);
                activity.pinOverlay.setItems(activity.overlayItems);
                activity.mapView.getOverlays().add(activity.pinOverlay);
                activity.loadMarkerImages();
                break;
            case 2:// send to group
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(source);
                    // The toast with the count appears only when retcode is 1. A missing retcode
                    // or sucnum throws, and then nothing is shown.
                    int retCode = jsonObject.getInt("retcode");
                    int sucNum = jsonObject.getInt("sucnum");
                    if (retCode == 1) {
                        Toast.makeText(activity.context,
                                String.format(activity.getString(R.string.send_all_msg_successful), sucNum),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

}
