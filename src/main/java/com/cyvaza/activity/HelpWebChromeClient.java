/*
 * Copies a web view's loading progress onto the Help screen's indicators, and shows the service
 * progress view until loading reaches 100.
 */
package com.cyvaza.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class HelpWebChromeClient extends WebChromeClient {
	
	final Help help;
	
	HelpWebChromeClient(Help _help){
		help=_help;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		help.serviceProgress.setVisibility(View.VISIBLE);
		// Resetting to 0 before adding newProgress sets the bar to exactly the new value: for
		// example, 0 then +45 shows 45 rather than adding to the previous value.
		help.webProgress.setProgress(0);
		help.setProgress(newProgress * 100);
		help.webProgress.incrementProgressBy(newProgress);
		if (newProgress == 100&&help.serviceProgress.isShown()) {
			help.serviceProgress.setVisibility(View.GONE);
		}
	}

}
