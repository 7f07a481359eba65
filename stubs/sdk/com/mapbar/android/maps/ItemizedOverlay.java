/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.ItemizedOverlay, which can't be had: a
 * layer of items that a MapView draws (each item's marker, else the default one, anchored on its
 * point) and whose items it hands taps to (onTap). Only the members the app calls.
 */
package com.mapbar.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay {

	private final Drawable defaultMarker;
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Anchors the drawable's bottom centre on the point it is drawn at. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		drawable.setBounds(-w / 2, -drawable.getIntrinsicHeight(), w - w / 2, 0);
		return drawable;
	}

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		List<OverlayItem> list = new ArrayList<OverlayItem>();
		for (int i = 0, n = size(); i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	protected abstract OverlayItem createItem(int i);

	public abstract int size();

	public OverlayItem getItem(int i) {
		return items.get(i);
	}

	private Drawable markerOf(OverlayItem item) {
		Drawable marker = item.getMarker(0);
		if (marker == null) {
			marker = defaultMarker;
		}
		if (marker != null && marker.getBounds().isEmpty()) {
			boundCenterBottom(marker);
		}
		return marker;
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		for (int i = 0; i < items.size(); i++) {
			OverlayItem item = items.get(i);
			Drawable marker = markerOf(item);
			if (marker != null) {
				Point p = projection.toPixels(item.getPoint(), null);
				drawAt(canvas, marker, p.x, p.y, shadow);
			}
		}
	}

	protected static void drawAt(Canvas canvas, Drawable drawable, int x, int y, boolean shadow) {
		canvas.save();
		canvas.translate(x, y);
		drawable.draw(canvas);
		canvas.restore();
	}

	/** A tap on an item: true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called by MapView: the topmost item whose marker (default marker's area) holds the pixel. */
	boolean onTap(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		for (int i = items.size() - 1; i >= 0; i--) {
			OverlayItem item = items.get(i);
			Drawable marker = defaultMarker != null ? defaultMarker : markerOf(item);
			Rect area = marker == null || marker.getBounds().isEmpty() ? new Rect(-20, -40, 20, 0)
					: new Rect(marker.getBounds());
			Point p = projection.toPixels(item.getPoint(), null);
			area.offset(p.x, p.y);
			if (area.contains(x, y)) {
				onTap(i);
				return true;
			}
		}
		return false;
	}
}
