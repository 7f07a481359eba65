/*
 * Opens a feedback web page in a WebView, using a URL that carries hashed account values, the
 * channel and client ids and a URL-encoded device report. buildUrl starts from
 * WebActivity.serviceUrl and appends the query parameters, and buildDeviceInfo supplies the
 * encoded fd_memo value. onCreate binds the views, configures the WebView, loads the URL and then
 * attaches the page and chrome clients. The current user is read once when the activity object is
 * built, so buildUrl needs that user to be non-null.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class Feedback extends Activity{

	 protected WebView webView;
	 protected TextView titleView;
	 protected View loadingView;
	 protected ProgressBar progressBar;

	 UserStore sessionManager = AppServices.getInstance().getConfigManager();
	 Logger logger = LoggerFactory.getLogger(Feedback.class);
     /**
      * This is captured at construction, so if the session later swaps in a different user object,
      * this activity does not see it.
      */
     UserInfo userInfo = sessionManager.getCurrentUser();
	 
	 protected String buildUrl() {
		 String channeID = AppServices.getInstance().getStringLookup().getValue("channelID");
		 String clientID = AppServices.getInstance().getStringLookup().getValue("clientID");
	     StringBuffer sb = new StringBuffer();
	     sb.append(WebActivity.serviceUrl(this)).append("&file=feedback&noback=1");
	     // rh is the lower-cased hex SHA-1 of a fixed prefix followed by the lower-cased hex SHA-1
	     // of the lower-cased user name and the hex SHA-1 of the password. ch is the MD5 of the
	     // user id. Because the name is lower-cased first, the same name in any case gives the
	     // same rh.
	     String digest = new Sha1Digest().hexDigest(userInfo.userName.toLowerCase().getBytes());
	     String tmp =  new Sha1Digest().hexDigest(userInfo.password.getBytes());
	     // request hash over the salted user name and password digests
	     String temp = new Sha1Digest().hexDigest(new StringBuffer().append("SALT_PLACEHOLDER").append(digest.toLowerCase()).append(tmp.toLowerCase()).toString().getBytes()).toLowerCase();
	     String temp2 = Md5Util.md5(userInfo.userId);
	     sb.append("&rh="+temp);
	     sb.append("&ch="+temp2);
	     sb.append("&channel_id="+channeID);
	     sb.append("&client_id="+clientID);
	     // fd_memo is the last parameter, so the encoded report is appended as its value. If
	     // encoding throws, the URL ends with an empty fd_memo.
	     sb.append("&fd_memo=");
	     try {
	    	sb.append(this.buildDeviceInfo());
	     }
	     catch(UnsupportedEncodingException e) {
	    	 
	     }
	     return sb.toString();
	 }
	 
	 /**
	  * Builds a newline-separated report: the version name (or "not set") and the version code
	  * when the package lookup succeeds, then IMEI, model, SDK and release. It then adds every
	  * field declared on Build, read with a null receiver, and skips any field whose read throws.
	  * The whole text is URL-encoded as UTF-8 so it fits in a single query value.
	  */
	 protected String buildDeviceInfo() throws UnsupportedEncodingException {
		 StringBuffer sb = new StringBuffer();
	         Context context = this.getApplicationContext();
	         PackageInfo packageInfo;
	         try {
	             packageInfo = context.getPackageManager().getPackageInfo(
	                     context.getPackageName(), PackageManager.GET_ACTIVITIES);
	             if (packageInfo != null) {
	                 String versionName = packageInfo.versionName == null ? "not set"
	                         : packageInfo.versionName;
	                 String versionCode = packageInfo.versionCode + "";
	               
	                 sb.append("Application Version Name:");
	                 sb.append(versionName);
	                 sb.append("\n");
	                 sb.append("Application Version Code:");
	                 sb.append(versionCode);
	                 sb.append("\n");
	             }
	         } catch (PackageManager.NameNotFoundException e) {

	         }
		     String imei = ((TelephonyManager) context
				        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		    sb.append(" IMEI:").append(imei);sb.append("\n");
		    sb.append(" MODEL:").append(Build.MODEL); sb.append("\n");
	        
	        sb.append(" VERSION.SDK:").append(Build.VERSION.SDK); sb.append("\n");
	        sb.append(" VERSION.RELEASE:").append(Build.VERSION.RELEASE); sb.append("\n");
	         
	        Field[] fields = Build.class.getDeclaredFields();
	        for(Field field: fields) {
	        	try {
	        		field.setAccessible(true);
	        		 
	        		sb.append(" ").append(field.getName()).append(":").append(field.get(null));
	        		sb.append("\n");
	        	}
	        	catch(Exception ex) {
	        		
	        	}
	        }
	        
	        
	        return URLEncoder.encode(sb.toString(), "UTF-8");
	 }

	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.service);
		 
		 WebView.enablePlatformNotifications();
		 
		 webView = (WebView) findViewById(R.id.webview);
	     
	     titleView = (TextView) this.findViewById(R.id.title_service);
	     titleView.setText(R.string.feedback);
	     
	     loadingView  = this.findViewById(R.id.service_progressbar);
	     loadingView.setVisibility(View.VISIBLE);
	     
	     progressBar = (ProgressBar) findViewById(R.id.about_dialog_webview_progress);
	     
	     WebSettings webSettings = webView.getSettings();
	     webSettings.setDefaultTextEncodingName("utf-8");
	     webSettings.setAllowFileAccess(true);
	     webSettings.setJavaScriptEnabled(true);
	     webSettings.setBuiltInZoomControls(false);
	     webSettings.setSupportZoom(true);
	     webView.setInitialScale(0);
	     

	     
	     // buildUrl runs twice, once for loading and once for logging, so the hashes and the
	     // device report are computed twice.
	     webView.loadUrl(buildUrl());
	     // the credential hash is masked before logging
	     logger.log(buildUrl().replaceAll("&rh=[^&]*", "&rh=***"));
	     
	     
	     webView.setWebViewClient(new FeedbackWebClient(this));
	     webView.setWebChromeClient(new FeedbackChromeClient(this));
	 }
	 
	 


}
