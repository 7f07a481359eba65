/*
 * Shows a help page in a WebView loaded from the service URL. The requested file name, a hash
 * built from the current user's name and password, a hash of the user id and URL-encoded device
 * details are appended as query parameters. onCreate reads the "fileparm" and "title" extras, sets
 * up the WebView, scales it to the screen width and loads buildUrl(), which calls buildDeviceInfo
 * for the fd_memo value. The user store and the current account are read once, when the activity
 * object is constructed.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.activity.more.WebActivity;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.Sha1Digest;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

public class Help extends Activity {

	protected WebView webView;
	protected View serviceProgress;
	protected TextView titleView;
	protected ProgressBar webProgress;
	protected int titleResId;
	protected String fileParam;

	UserStore appConfig = AppServices.getInstance().getConfigManager();
	Logger logger = LoggerFactory.getLogger(Help.class);
	/**
	 * Captured at construction, so buildUrl uses the account that was current when this activity
	 * was created.
	 */
	UserInfo account = appConfig.getCurrentUser();

	protected String buildUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append(WebActivity.serviceUrl(this)).append("&file=");
		try {
			// String.valueOf turns a missing extra into the text "null". URL encoding turns spaces
			// into "+", so "a b" becomes "a+b".
			sb.append(URLEncoder.encode(String.valueOf(fileParam), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		sb.append("&noback=1");
		// rh is the lowercase SHA-1 hex of a fixed prefix followed by the lowercase SHA-1 hex of
		// the lowercased user name and of the password. Lowercasing the name first means letter
		// case in the stored name does not change the value.
		String name = new Sha1Digest().hexDigest(account.userName.toLowerCase()
				.getBytes());
		String pass = new Sha1Digest().hexDigest(account.password.getBytes());
		String sha1 = new Sha1Digest()
				.hexDigest(new StringBuffer().append("SALT_PLACEHOLDER").append(
						name.toLowerCase()).append(pass.toLowerCase())
						.toString().getBytes()).toLowerCase();
		// ch is the MD5 of the user id.
		String md5 = Md5Util.md5(account.userId);

		sb.append("&rh=");
		sb.append(sha1);
		sb.append("&ch=");
		sb.append(md5);
		sb.append("&fd_memo=");
		try {
			// buildDeviceInfo returns a string that is already URL-encoded, so it is appended with
			// no further encoding.
			sb.append(buildDeviceInfo());
		}catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	protected String buildDeviceInfo() throws  UnsupportedEncodingException{
		StringBuffer sb = new StringBuffer();
		Context ctx = getApplicationContext();
		// app相关信息
		try {
			// The version name and code come first. If the package lookup fails they are left out
			// and the rest is still built.
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// versionName
				sb.append("Application Version Name:");
				sb.append(pi.versionName == null ? "not set" : pi.versionName);
				sb.append("\n");
				// versionCode
				sb.append("Application Version Code:");
				sb.append(pi.versionCode);
				sb.append("\n");
			}
		} catch (PackageManager.NameNotFoundException ex) {
		}

		String imei = ((TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// 手机设备相关信息
		sb.append(" IMEI:");
		sb.append(imei);
		sb.append("\n");
		sb.append(" MODEL:");
		sb.append(android.os.Build.MODEL);
		sb.append("\n");
		sb.append(" VERSION.SDK:");
		sb.append(android.os.Build.VERSION.SDK);
		sb.append("\n");
		sb.append(" VERSION.RELEASE:");
		sb.append(android.os.Build.VERSION.RELEASE);
		sb.append("\n");
		// Reads every field declared on Build by reflection and writes one " name:value" line for
		// each. get(null) reads static fields, and any field whose read throws is passed over.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				sb.append(" ");
				sb.append(field.getName());
				sb.append(":");
				sb.append(field.get(null));
				sb.append("\n");

			} catch (Exception e) {
			}
		}
		// 返回URL编码后的手机相关信息
		return URLEncoder.encode(sb.toString(), "UTF-8");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service);
		Intent myIntent = getIntent();
		fileParam = myIntent.getStringExtra("fileparm");
		titleResId = myIntent.getIntExtra("title", R.string.help);
		WebView.enablePlatformNotifications();
		webView = (WebView) findViewById(R.id.webview);
		titleView = (TextView) findViewById(R.id.title_service);
		titleView.setText(titleResId);
		serviceProgress = findViewById(R.id.service_progressbar);
		serviceProgress.setVisibility(View.VISIBLE);

		webProgress = (ProgressBar) findViewById(R.id.about_dialog_webview_progress);

		WebSettings s = webView.getSettings();
		s.setDefaultTextEncodingName("utf-8");
		s.setAllowFileAccess(true);
		s.setJavaScriptEnabled(true);
		s.setBuiltInZoomControls(false);
		s.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// external method to fit width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Scales the page so that a 480-pixel-wide layout fills the screen: a width of 720 pixels
		// gives 150 percent and 480 gives 100.
		int zoom = (int) (dm.widthPixels / 480.0f * 100);

		webView.setInitialScale(zoom);
		webView.loadUrl(buildUrl());
		logger.debug("help file: " + fileParam);

		webView.setWebViewClient(new HelpWebViewClient(this));
		webView.setWebChromeClient(new HelpWebChromeClient(this));
	}
}
