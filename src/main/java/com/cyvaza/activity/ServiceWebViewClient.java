/*
 * Loads every followed link in the same WebView and records it in currentUrl, which
 * ServiceActivity's back key uses to decide whether to leave.
 */
package com.cyvaza.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ServiceWebViewClient extends WebViewClient{
	final ServiceActivity activity; 
	ServiceWebViewClient(ServiceActivity activity) {
		this.activity = activity; 
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		activity.logger.debug("service url=" + url);
		view.loadUrl(url);
		activity.currentUrl = url;
		return false;
	}
}
