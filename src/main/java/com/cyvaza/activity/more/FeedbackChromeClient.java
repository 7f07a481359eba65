package com.cyvaza.activity.more;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FeedbackChromeClient extends WebChromeClient
{
	final Feedback feedback;
	
	/**
	 * 构造函数
	 * 
	 * @param feedback
	 */
	FeedbackChromeClient(Feedback feedback)
	{
		this.feedback = feedback;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress)
	{
		
		// The loading view is shown on every progress callback and hidden again once progress
		// reaches 100.
		feedback.loadingView.setVisibility(View.VISIBLE);

		// Resetting to 0 and then incrementing leaves the bar at exactly progress, e.g. 40. The
		// window progress is scaled by 100 to its 0 to 10000 range.
		feedback.progressBar.setProgress(0);
		// set the activity's progressBar
		feedback.setProgress(progress * 100);

		feedback.progressBar.incrementProgressBy(progress);

		if (progress == 100 && feedback.loadingView.isShown())
		{
			feedback.loadingView.setVisibility(View.GONE);

		}
	}
	
	
	
	
	
	
}
