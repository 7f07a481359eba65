/*
 * Loads each requested link in the same web view and returns true, which marks the navigation as
 * handled.
 */
package com.cyvaza.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelpWebViewClient extends WebViewClient {
	
	final Help help;
	
	 HelpWebViewClient(Help _help){
		help=_help;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

}
