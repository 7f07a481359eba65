/*
 * Shows a server page in a WebView for the signed-in user. onCreate picks the page from the
 * launching intent's flags. It builds the page URL from the configured server address, the channel
 * id, the page's file name and two hashed identity parameters, then configures the WebView with a
 * JavaScript bridge and loads the URL. Back presses walk a list of previous URLs and close the
 * screen once the current URL is the list's first entry.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cyvaza.R;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ConfigLoader;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.Sha1Digest;

import java.io.IOException;
import java.util.LinkedList;

public class WebActivity extends Activity
{

    protected WebView webView;
    protected View progressContainer;
    protected ProgressBar progressBar;
    protected StringBuffer urlBuffer = new StringBuffer();
    protected UserInfo accountInfo;
    protected WebSettings webSettings;
    protected String currentUrl = "";
    /**
     * onKeyDown reads history from its head; an entry equal to nullMarker directly after the head
     * is skipped when going back.
     */
    protected LinkedList history = new LinkedList();
    protected String lastUrl = "";
    protected String nullMarker = "null";

    public WebActivity()
    {
        // Read once at construction; this must be a signed-in user by onCreate, because
        // appendAuthParams reads its user name, password and id.
        accountInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
    }

    /** The server's page address: the normal server's base address from http_config.xml. */
    public static String serviceUrl(Context context)
    {
        try {
            return new ConfigLoader().load(context, "http_config.xml").get("SERVER_TYPE_NORMAL")
                    + "mobile_service.php?mt=android_h";
        } catch (IOException e) {
            LoggerFactory.getLogger(WebActivity.class).error("error on loading http_config.xml", e);
            // An empty base makes the built URL start directly with "&channel_id=".
            return "";
        }
    }

    protected String buildUrl(int pageId)
    {

        // urlBuffer is shared between calls, so it is emptied before each build.
        urlBuffer.setLength(0);
        urlBuffer.append(serviceUrl(this));

        urlBuffer.append("&channel_id=");
        urlBuffer.append(AppServices.getInstance().getStringLookup().getValue("channelID"));

        
        urlBuffer.append("&file=");
        String actionFile=null;
        // Page ids 0 to 6 map to file names; any other id leaves actionFile null, which
        // StringBuffer appends as the text "null".
        switch(pageId)
        {
        	case 4:
        		actionFile="msg_send";
        		break;
        	case 3:
        		actionFile="msg_read";
        		break;
        	case 0:
        		actionFile="deposit";
        		break;
        	case 2:
        		actionFile="diamond";
        		break;
        	case 1:
        		actionFile="hello";
        		break;
        	case 5:
        		actionFile="vip";
        		break;
        	case 6:
        		actionFile="about";
        		break;
        }
        urlBuffer.append(actionFile);
        this.appendAuthParams();
        // currentUrl is the value onKeyDown compares against the head of history.
        this.currentUrl=urlBuffer.toString();
        return urlBuffer.toString();
    }
    
    protected void appendAuthParams()
    {
    	
    	// rh is the lowercased SHA-1 hex of a fixed prefix followed by the lowercased SHA-1 hex of
    	// the lowercased user name and of the password; ch is the MD5 of the user id.
    	String urlUserName = (new Sha1Digest()).hexDigest(accountInfo.userName.toLowerCase().getBytes());
    	String urlPassWord = (new Sha1Digest()).hexDigest(accountInfo.password.getBytes());
    	String authHash = (new Sha1Digest()).hexDigest((new StringBuffer()).append("matchsite.example").append(urlUserName.toLowerCase()).append(urlPassWord.toLowerCase()).toString().getBytes()).toLowerCase();
        String userHash = Md5Util.md5(accountInfo.userId);
        urlBuffer.append("&rh=");
        urlBuffer.append(authHash);
        urlBuffer.append("&ch=");
        urlBuffer.append(userHash);
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.service);
        webView = (WebView)findViewById(R.id.webview);
        progressContainer = findViewById(R.id.service_progressbar);
        progressBar = (ProgressBar)progressContainer.findViewById(R.id.about_dialog_webview_progress);
        // getFlags() supplies the page id 0 to 6 used by buildUrl, so the launching intent must
        // carry the id in its flags rather than in extras.
        String url=this.buildUrl(this.getIntent().getFlags());
        webView.setScrollBarStyle(0);
        // Page scripts can reach a WebActivityHolder for this activity under the JavaScript name
        // "handler".
        webView.addJavascriptInterface(new WebActivityHolder(this), "handler");
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scales pages laid out for a 480 px width: a 720 px wide screen gives 150 percent, and a
        // 480 px screen gives 100.
        int scale = (int)(((float)dm.widthPixels / 480F) * 100F);
        webView.setInitialScale(scale);
        webView.loadUrl(url);
        // 日志中不记录认证参数
        int authStart = url.indexOf("&rh=");
        LoggerFactory.getLogger(getClass()).debug(authStart >= 0 ? url.substring(0, authStart) : url);
        webView.setWebViewClient(new WebActivityViewClient(this));
        webView.setWebChromeClient(new WebActivityChromeClient(this));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        // 返回键：按历史记录后退，回到首页时关闭
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            try{
            	// At the history head the screen closes. Otherwise the head is dropped and the
            	// next entry is loaded, or the one after it when the next entry is nullMarker.
            	if(currentUrl.equalsIgnoreCase((String)history.getFirst()))
                {
                	this.finish();
                }
                else
                {
                	history.removeFirst();
                	lastUrl=(String)history.getFirst();
                	if(lastUrl.equalsIgnoreCase(nullMarker))
                	{
                		history.removeFirst();
                    	lastUrl=(String)history.getFirst();
                	}
                	webView.loadUrl(lastUrl);
                }
            }
            catch(Exception exp)
            {
            	// Any failure, such as reading from an empty history, closes the screen instead.
            	this.finish();
            }
            // Back is always reported as handled, so the default back behaviour never runs.
            handled = true;
        } else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

}
