/*
 * Two-flag setting for image caching, soft and persistent, with three shared presets: neither,
 * soft only, and both.
 */
package com.cyvaza.util;

/**
 * 图片缓存策略
 * 
 */
public class CacheOption {
	public static final CacheOption DEFAULT = new CacheOption(false, false);
	public static final CacheOption SOFT_ONLY = new CacheOption(true, false);
	public static final CacheOption SOFT_AND_PERSISTENT = new CacheOption(true, true);
	
	boolean soft;
	boolean persistent;
	
	public CacheOption(boolean soft, boolean persistent) {
		this.soft = soft;
		this.persistent = persistent;
	}
}
