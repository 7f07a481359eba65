package com.cyvaza.activity.more;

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
	
}
