/*
 * Keeps navigation inside the WebView: each URL the page tries to open is loaded into the same
 * view, and returning true stops any other handling.
 */
package com.cyvaza.activity.more;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FeedbackWebClient extends WebViewClient
{

    final Feedback feedback;

    FeedbackWebClient(Feedback feedback)
    {
        super();
        this.feedback = feedback;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String url)
    {
        webview.loadUrl(url);
        return true;
    }
}
