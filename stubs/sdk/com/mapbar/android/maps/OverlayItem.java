/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.OverlayItem, which can't be had: one
 * point of an ItemizedOverlay, with a title, a snippet and an optional own marker.
 */
package com.mapbar.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** @return the item's own marker, or null when none was set (the overlay's default is used) */
	public Drawable getMarker(int stateBitset) {
		return marker;
	}
}
