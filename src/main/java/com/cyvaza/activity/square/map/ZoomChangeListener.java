/*
 * Resets the map screen's page counter on every zoom change, so the next search starts at page 1.
 */
package com.cyvaza.activity.square.map;

import com.mapbar.android.maps.OnZoomChangeListener;

class ZoomChangeListener implements OnZoomChangeListener {

    final FriendsOnMap activity;

    ZoomChangeListener(FriendsOnMap activity) {
        this.activity = activity;
    }

    public void onZoomChanged(int newZoom) {
        activity.pageIndex = 0;
    }
}
