/*
 * Handles the three map buttons. The first recenters on the start center, the second messages
 * recent nearby users through sendToRecentFriends, and the third drops the current pins and
 * requests the next page.
 */
package com.cyvaza.activity.square.map;

import android.view.View;

import com.cyvaza.R;

class FriendsOnMapClickListener implements View.OnClickListener {

    final FriendsOnMap activity;

    FriendsOnMapClickListener(FriendsOnMap activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_my_location:
                activity.mapController.setCenter(activity.centerPoint);
                break;
            case R.id.btn_send_to_group:
                activity.sendToRecentFriends();
                break;
            case R.id.btn_next_group:
                // The old pin overlay is removed right away; a new one is only added once the
                // reply is handled.
                activity.overlayItems.clear();
                activity.loadNearbyUsers();
                activity.mapView.getOverlays().remove(activity.pinOverlay);
                break;
        }
    }
}
