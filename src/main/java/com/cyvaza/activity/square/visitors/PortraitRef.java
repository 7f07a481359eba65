/*
 * Soft reference to a portrait bitmap that keeps its cache key, so Visitors can remove the
 * matching cache entry once the collector clears and queues it.
 */
package com.cyvaza.activity.square.visitors;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class PortraitRef extends SoftReference
{
    final Visitors visitors;
    String key;

    public PortraitRef(Visitors visitors1, String s, Bitmap bitmap,
            ReferenceQueue referencequeue)
    {
        super(bitmap, referencequeue);
        visitors = visitors1;
        key = s;
    }
}
