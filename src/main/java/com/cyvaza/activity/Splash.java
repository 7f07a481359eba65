/*
 * Entry screen that prepares services and forwards signed-in users. onCreate copies the service
 * config, starts StartServicePoolService and initializes the pool when needed, then opens MainTab
 * if the store has a current user. Otherwise the splash stays, and onResume starts SplashDelayTask
 * on its own thread.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.cyvaza.R;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.StartServicePoolService;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.ConfigCopier;

import java.io.IOException;

/**
 * The splash Activity.
 */
public class Splash extends Activity {
	protected Context context;
	protected Handler handler;

	/**
	 * Open the main application activity.
	 */
	protected void openMainTab(Integer page) {
		Intent i = new Intent(this, MainTab.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing MainTab is brought forward instead of being
		// stacked again.
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (null != page) {
			i.putExtra("page", page);
		}
		// The launching intent's extras are copied after "page", so its own "page" would win;
		// onCreate has already chosen that same value.
		i.putExtras(getIntent());
		startActivity(i);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		context = this;
		handler = new SplashHandler(this);
		
		ConfigCopier copier = new ConfigCopier();
		try {
			copier.copy(this);
		} catch (IOException e) {
			Log.e("Splash", "error on copy service config file", e);
			// Without the config copy nothing else starts, and the splash just closes.
			finish();
			return;
		}
		
		startService(new Intent(context, StartServicePoolService.class));
		if (!AppServices.getInstance().isInitialized()) {
			StartServicePoolService.startCellLocation(context);
			StartServicePoolService.initializeServicePool(getApplicationContext());
		}
		SharedPreferences pref
			= PreferenceManager.getDefaultSharedPreferences(this);
        UserStore userstore = AppServices.getInstance().getConfigManager();
        UserInfo user = userstore.getCurrentUser();
		if (null != user) {
			Intent intent = getIntent();
			Integer lastPage = null;
			// The saved "lastpage" is used unless the intent names a page; with neither, MainTab
			// gets no page extra.
			if (pref.contains("lastpage")) {
				lastPage = pref.getInt("lastpage", 0);
			}
			if (intent.hasExtra("page")) {
				int page = intent.getIntExtra("page", 0);
				lastPage = page;
			}
			openMainTab(lastPage);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Thread timer = new Thread(new SplashDelayTask(this));
		timer.start();
	}
}
