/*
 * Ties a decoded picture to its URL key so that, once the bitmap is cleared, the key can be
 * dropped from the activity's cache.
 */
package com.cyvaza.activity.home;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class BitmapReference extends SoftReference {
	
	final HomeActivity activity;
	
	/**
	 * The picture URL; handleStream removes this key from imageCache when the reference comes back
	 * through the queue.
	 */
	String key;
	  
	public BitmapReference(HomeActivity activity,String key,Bitmap bitmap,ReferenceQueue queue)
	{
	    super(bitmap,queue);
	    this.activity = activity;
	    this.key = key;
	}
	
}
