/*
 * Confirms page alerts without showing them, and mirrors load progress onto ServiceActivity's
 * overlay bar and the window progress.
 */
package com.cyvaza.activity;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ServiceChromeClient extends WebChromeClient {
	final ServiceActivity activity; 
	ServiceChromeClient(ServiceActivity activity) {
		this.activity = activity; 
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.confirm();
		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressView.setVisibility(View.VISIBLE);
		// The bar is reset and then raised by newProgress, so 40 shows as 40; the window progress
		// runs to 10000, so 40 becomes 4000.
		activity.progressBar.setProgress(0);
		activity.setProgress(newProgress * 100);
		activity.progressBar.incrementProgressBy(newProgress);
		if (newProgress == 100) {
			if (activity.progressView.isShown()) {
				activity.progressView.setVisibility(View.GONE);
			}
		}
		return;
	}
}
