/*
 * Softly holds a cached bitmap together with its cache key, and is enqueued on the given queue
 * once cleared.
 */
package com.cyvaza.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * 图片缓存值对象
 * 
 */
public class ImageCacheRef extends SoftReference<Bitmap> {
	String cacheKey;
	
	/**
	 * 构造函数
	 */
	public ImageCacheRef(String key, Bitmap value, ReferenceQueue<? super Bitmap> queue){
		super(value, queue);
		this.cacheKey = key;
	}
}
