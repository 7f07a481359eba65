package com.cyvaza.activity.more;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebActivityChromeClient extends WebChromeClient
{
	final WebActivity activity;
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	WebActivityChromeClient(WebActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result)
	{
		// Returning true suppresses the default alert dialog, so page alerts are not displayed.
		result.confirm();
		return true;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress)
	{
		// The container is shown on every progress callback and hidden once progress reaches 100.
		activity.progressContainer.setVisibility(View.VISIBLE);
		
		// Resetting then incrementing sets the bar to progress, e.g. 70. The window progress is
		// scaled by 100 to its 0 to 10000 range.
		activity.progressBar.setProgress(0);
		// set the activity's progressBar
		activity.setProgress(progress * 100);
		
		activity.progressBar.incrementProgressBy(progress);
		
		if (progress == 100 && activity.progressContainer.isShown())
		{
			activity.progressContainer.setVisibility(View.GONE);
			
		}
	}
}
