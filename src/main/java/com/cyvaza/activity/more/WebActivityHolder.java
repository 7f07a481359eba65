package com.cyvaza.activity.more;

import android.webkit.JavascriptInterface;

class WebActivityHolder
{
	final WebActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	WebActivityHolder(WebActivity activity)
	{
		// Holds only a reference to its WebActivity and no other state.
		this.activity = activity;
	}

	/**
	 * Called by each loaded page with its nav_prepage link; Back walks these, newest first. A page
	 * without one gives "null", which Back skips.
	 */
	@JavascriptInterface
	public void getPreUrl(String url)
	{
		activity.history.addFirst(String.valueOf(url));
	}
	
}
