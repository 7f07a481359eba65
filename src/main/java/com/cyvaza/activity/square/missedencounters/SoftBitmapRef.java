/*
 * Soft bitmap reference carrying a string key; once the bitmap is collected, the reference is
 * enqueued on the given queue with its key.
 */
package com.cyvaza.activity.square.missedencounters;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class SoftBitmapRef extends SoftReference{
	
	final MissedEncounters owner;
	String key;
	
	public SoftBitmapRef(MissedEncounters e, String s, Bitmap bitmap, ReferenceQueue referencequeue){
		super(bitmap, referencequeue);
		owner = e;
		key = s;
	}
}
