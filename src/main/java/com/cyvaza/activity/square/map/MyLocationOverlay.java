/*
 * Map overlay with exactly one item: a pin at the location read from the location hub when the
 * overlay is built. boundCenterBottom anchors the icon's bottom center on that point. populate
 * runs only after item is set, because it builds the overlay from size and createItem.
 */
package com.cyvaza.activity.square.map;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.cyvaza.service.AppServices;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.OverlayItem;

public class MyLocationOverlay extends ItemizedOverlay {

    protected Drawable icon;
    protected OverlayItem item;
    protected Location location;
    protected GeoPoint point;

    public MyLocationOverlay(Drawable icon) {
        super(boundCenterBottom(icon));
        this.icon = icon;
        // Must be non-null; FriendsOnMap builds this overlay only after its own earlier read of
        // the location was non-null.
        this.location = AppServices.getInstance().getLocationHub().getLocation();
        this.point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
        this.item = new OverlayItem(point, null, null);
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return item;
    }

    @Override
    public int size() {
        return 1;
    }
}
