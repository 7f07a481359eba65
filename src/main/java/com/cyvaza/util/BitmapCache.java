/*
 * Keeps each bitmap behind a SoftReference keyed by URL, and every method is synchronized on the
 * cache so threads can share it.
 */
package com.cyvaza.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps by URL, held softly: get gives null once the system has reclaimed one.
 */
public class BitmapCache {
	protected HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

	public synchronized Bitmap get(String url) {
		SoftReference<Bitmap> ref = bitmaps.get(url);
		return ref == null ? null : ref.get();
	}

	public synchronized void put(String url, Bitmap bitmap) {
		bitmaps.put(url, new SoftReference<Bitmap>(bitmap));
	}

	public synchronized void remove(String url) {
		bitmaps.remove(url);
	}

	/**
	 * True while the key is present, even after its bitmap was reclaimed and get returns null.
	 */
	public synchronized boolean contains(String url) {
		return bitmaps.containsKey(url);
	}

	public synchronized void clear() {
		bitmaps.clear();
	}
}
