/*
 * Shows the account service pages in a WebView. onCreate reads the server base address and finds
 * the views. onStart then has loadPage build a signed URL from the page and type extras and load
 * it. The web clients write load progress and the last followed link back into this activity, and
 * the back key uses them to hide the overlay, leave, or step back in the history.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ConfigLoader;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.Sha1Digest;

public class ServiceActivity extends Activity {
	public static int PAGE_NONE = -1;
	public static int PAGE_DEPOSIT = 1;
	/**
	 * Has the same value as PAGE_DEPOSIT, so loadPage handles it as a deposit page.
	 */
	public static int PAGE_CREDIT = 1;
	public static int PAGE_VIP = 2;
	public static int PAGE_DIAMOND = 3;
	protected ConfigLoader configLoader = new ConfigLoader();
	protected Logger logger = LoggerFactory
			.getLogger(ServiceActivity.class);
	protected UserStore userConfig;
	protected UserInfo userProfile;
	/**
	 * Holds the user's name, not the id; while it is empty, loadPage loads nothing.
	 */
	protected String userId = "";
	protected WebView webView = null;
	protected View progressView;
	protected ProgressBar progressBar;
	protected WebSettings webSettings = null;
	protected Context context = this;
	protected String mobileServiceUrl = "http://mobile-app-service.example/mobile_service.php";
	protected String serviceUrl = "http://mobile-app-service.example/service.php";
	/**
	 * Last link the page followed, set by ServiceWebViewClient and checked by the back key.
	 */
	protected String currentUrl = null;

	/**
	 * deposit selects the page: PAGE_DEPOSIT adds fill_type, file=deposit and tab, PAGE_DIAMOND
	 * adds file=diamond, and other values add neither. type is used only for deposit pages.
	 */
	public void loadPage(int deposit,int type) {
		StringBuffer _url = new StringBuffer(mobileServiceUrl);
		if (!userId.equalsIgnoreCase("")) {
			// rh is the lowercase SHA-1 of the fixed prefix, followed by the lowercase SHA-1 hex
			// of the lowercased user name and then of the password.
			String rh = new Sha1Digest().hexDigest(userId.toLowerCase().getBytes());
			String pwd = new Sha1Digest().hexDigest(userProfile.password.getBytes());
			String encrypted = new StringBuffer().append("HASH_SALT_PLACEHOLDER")
					.append(rh.toLowerCase()).append(pwd.toLowerCase())
					.toString();
			String verified = new Sha1Digest().hexDigest(encrypted.getBytes());
			verified = verified.toLowerCase();
			// ch hashes the profile's userId, while rh is built from the user name.
			String secureId = Md5Util.md5(userProfile.userId);
			_url.append("?mt=android_h");
			_url.append("&channel_id=");
			String channel=AppServices.getInstance().getStringLookup().getValue("channelID");
			_url.append(channel);
			// For deposit with type 3 the query becomes
			// mt=android_h&channel_id=<channel>&fill_type=3&file=deposit&tab=1, followed by rh and
			// ch.
			if(deposit==ServiceActivity.PAGE_DEPOSIT){
				_url.append("&fill_type=");
				_url.append(type);
				_url.append("&file=");
				_url.append("deposit");
				_url.append("&tab=");
				_url.append(deposit);
			}
			if (deposit==PAGE_DIAMOND) {
				_url.append("&file=diamond");
			} 
			_url.append("&rh=").append(verified).append("&ch=")
					.append(secureId);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webSettings = webView.getSettings();
			webSettings.setAllowFileAccess(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// scale the page relative to a 480 pixel wide layout
			int i=(int)(((float)(metrics.widthPixels)/480)*100);
			webView.setInitialScale(i);
			webView.loadUrl(_url.toString());
			// the hashes from "&rh=" on are credentials and stay out of the log
			logger.info(_url.substring(0, _url.indexOf("&rh=")));

			webView.setWebViewClient(new ServiceWebViewClient(this));
			webView.setWebChromeClient(new ServiceChromeClient(this));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userConfig = AppServices.getInstance().getConfigManager();
		userProfile = userConfig.getCurrentUser();
		System.out.println("++++"+userProfile);
		userId = userProfile.userName;

		setContentView(R.layout.service);
		// If the config can't be read, the default URLs above stay in use.
		try{
			// the pages are on the normal server (base address in http_config.xml)
			String base = configLoader.load(this, "http_config.xml").get("SERVER_TYPE_NORMAL");
			mobileServiceUrl = base + "mobile_service.php";
			serviceUrl = base + "service.php";
		}catch (Exception e) {
			e.printStackTrace();
		}
		WebView.enablePlatformNotifications();

		webView = (WebView) findViewById(R.id.webview);
		progressView = findViewById(R.id.service_progressbar);
		progressView.setOnTouchListener(new ServiceActivityTouchListener(this));
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.about_dialog_webview_progress);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared before inflating so items aren't added twice; onPrepareOptionsMenu
		// repeats this each time the menu opens.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.service_menu, menu);
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// While the overlay is visible, back only hides it and leaves the page as it is.
			if (progressView.isShown()) {
				progressView.setVisibility(View.GONE);
				return true;
			}
			if (webView.canGoBack()) {
				// From a link on the service.php page, back leaves the activity instead of
				// stepping back.
				if(currentUrl != null && currentUrl.contains(serviceUrl)){
					this.finish();
					return true;
				}
				webView.goBack();
				return true;
			}else{
				// With no history the activity finishes, and the key still goes on to the default
				// handling below.
				this.finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_service_refresh:
				webView.reload();
				break;
			// Reloads the start page, without deposit or diamond parameters, after clearing the
			// page history.
			case R.id.item_service_home:
				webView.clearHistory();
				loadPage(PAGE_NONE,0);
				break;
			default:
				break;
		}
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.service_menu, menu);
		return true;
	}
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = getIntent();
		// onStart runs on every return to the foreground, so the URL is rebuilt and reloaded each
		// time; without a page extra the start page loads.
		int page = intent.getIntExtra("page", ServiceActivity.PAGE_NONE);
		int tab = intent.getIntExtra("type", 0);
		if (page == ServiceActivity.PAGE_NONE)
			loadPage(page,0);
		else if (page==PAGE_DIAMOND)
			loadPage(page, 0);
		else
			loadPage(page, tab);

	}	

}
