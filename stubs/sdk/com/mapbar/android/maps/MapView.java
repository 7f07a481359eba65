/*
 * Stand-in for the Mapbar SDK's com.mapbar.android.maps.MapView, which can't be had (a map
 * renderer): a plain View that keeps the centre, zoom and overlays the app sets, draws the
 * overlays on a plain background, pans on a drag and hands a tap to the overlay item under it.
 * No map tiles and no zoom controls are drawn. Only the members the app calls.
 */
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final List<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private OnZoomChangeListener zoomListener;
	private float downX, downY, lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setOnZoomChangeListener(OnZoomChangeListener listener) {
		zoomListener = listener;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int level) {
		int old = zoom;
		zoom = Math.max(1, Math.min(18, level));
		if (zoom != old && zoomListener != null) {
			zoomListener.onZoomChanged(zoom);
		}
		invalidate();
		return zoom;
	}

	/** The view's size, or the screen's while it is not laid out yet. */
	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ItemizedOverlay overlay : new ArrayList<ItemizedOverlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			GeoPoint from = projection.fromPixels((int) lastX, (int) lastY);
			GeoPoint to = projection.fromPixels((int) event.getX(), (int) event.getY());
			setCenter(new GeoPoint(center.getLatitudeE6() - (to.getLatitudeE6() - from.getLatitudeE6()),
					center.getLongitudeE6() - (to.getLongitudeE6() - from.getLongitudeE6())));
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap((int) event.getX(), (int) event.getY(), this)) {
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
