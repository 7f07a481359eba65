/*
 * WebView client that loads every followed link in the same view and, after each page finishes,
 * asks the page for its back link.
 */
package com.cyvaza.activity.more;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebActivityViewClient extends WebViewClient
{
	final WebActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	WebActivityViewClient(WebActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The injected script passes the nav_prepage element's src to window.handler.getPreUrl, which
	 * WebActivityHolder adds to the activity's history.
	 */
	@Override
	public void onPageFinished(WebView view, String url)
	{
		
		//读取页面中的回退链接
		view.loadUrl("javascript:window.handler.getPreUrl(document.getElementById(\"nav_prepage\").src);");
		
		super.onPageFinished(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return false;
	}
	
}
