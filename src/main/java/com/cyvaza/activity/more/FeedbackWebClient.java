package com.cyvaza.activity.more;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FeedbackWebClient extends WebViewClient
{

    final Feedback feedback;

    FeedbackWebClient(Feedback feedback1)
    {
        super();
        feedback = feedback1;
    }

    public boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        webview.loadUrl(s);
        return true;
    }
}
