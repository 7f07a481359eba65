/*
 * Hosts the app's tab screens inside one ActivityGroup, with five tab buttons (match, mail,
 * search, square, more) plus a home page for guests. A tab switch sets currentPage and calls
 * selectTab, which starts or reuses the hosted activity through LocalActivityManager, shows its
 * window in contentContainer and slides it in by page order. onCreate wires the views and starts a
 * one-time version check; its JSON reply arrives in onResponse and becomes handler messages. The
 * instance also becomes the process-wide uncaught exception handler until onDestroy, and on a
 * crash it restarts through Splash.
 */
package com.cyvaza.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.home.HomeActivity;
import com.cyvaza.activity.mail.MailHomeActivity;
import com.cyvaza.activity.match.MatchActivity;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.match.SourceType;
import com.cyvaza.activity.more.AboutCyvaza;
import com.cyvaza.activity.more.Feedback;
import com.cyvaza.activity.more.More;
import com.cyvaza.activity.more.MyMateSelectionActivity;
import com.cyvaza.activity.search.SearchPeople;
import com.cyvaza.activity.smspay.CheckSMSService;
import com.cyvaza.activity.square.SquareActivity;
import com.cyvaza.service.EventNames;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.location.LocationService;
import com.cyvaza.service.location.ResetLocationService;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are numbered 0 home, 1 match, 2 mail, 3 search, 4 square, 5 more. Page 3 is the only one a
 * guest may open through selectTab.
 */
public class MainTab extends ActivityGroup implements Animation.AnimationListener,
		EventListener, ResponseListener, Thread.UncaughtExceptionHandler {
	protected static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	protected Logger logger = LoggerFactory.getLogger(MainTab.class);
	/**
	 * Set from handleUpgradeReply: true only after a reply with retcode 2.
	 */
	protected boolean upgradeRequired = false;

	protected FrameLayout contentContainer = null;
	protected LocalActivityManager localActivityManager = null;
	
	protected View currentView = null;
	protected View emptyView = null;
	
	/**
	 * These service references are taken once, when the instance is constructed.
	 */
	protected UserStore sessionManager = AppServices.getInstance().getConfigManager();
	protected EventBus eventDispatcher = AppServices.getInstance().getEventBus();
	protected LocationService locationManager = AppServices.getInstance().getLocationHub();
	protected Animation pushLeftInAnim;
	protected Animation pushLeftOutAnim;
	protected Animation pushRightInAnim;
	protected Animation pushRightOutAnim;

	/**
	 * Page being shown or about to be shown; it is set before selectTab runs, which compares it
	 * with lastPage.
	 */
	public Integer currentPage = null;
	/**
	 * Page shown by the last completed selectTab; null until the first switch, so the first switch
	 * plays no slide animation.
	 */
	protected Integer lastPage = null;

	/**
	 * Guards requestUpgradeCheck so that it sends at most one request per instance.
	 */
	protected boolean tabInitialized = false;
	protected Context context;

	protected Intent matchIntent;
	protected Intent mailIntent;
	protected Intent searchIntent;
	protected Intent squareIntent;
	protected Intent profileIntent;

	protected UserInfo currentUser;
	protected JSONObject upgradeReply;
	protected boolean destroyed;
	/**
	 * Set when a slide starts and cleared in onAnimationEnd; volatile so that other threads read
	 * the current value.
	 */
	protected volatile boolean animatingIn;
	protected volatile boolean animatingOut;
	/**
	 * Handler in place before onCreate replaced it; onDestroy puts it back.
	 */
	protected Thread.UncaughtExceptionHandler defaultExceptionHandler;

	protected Button matchTab;
	protected Button mailTab;
	protected Button searchTab;
	protected Button squareTab;
	protected Button profileTab;

	/**
	 * Message codes sent here: 0 for a connection error, 1 for an optional upgrade, 2 for a forced
	 * upgrade and 3 for an account error.
	 */
	protected Handler handler = new MainTabHandler(this);
	/**
	 * Dialog ids for showDialog/onCreateDialog; 11111 is a further id handled there.
	 */
	protected final int UPDATE_DIALOG_ID = 100;
	protected final int FORCE_UPDATE_DIALOG_ID = 101;
	protected final int PROGRESS_DIALOG_ID = 102;
	protected final int LOGIN_ERROR_DIALOG_ID = 103;

	public MainTab() {
		// The listener is created here because the field is declared without an initializer;
		// onCreate attaches it to all five buttons.
		tabClickListener = new TabClickListener(this);
	}

	/**
	 * Moves one-shot flags from the launch intent into a new intent used as selectTab's extras.
	 * Example: missed=1 yields an intent with item=2; otherwise mail="refresh" yields an intent
	 * with mail="refresh"; anything else yields null.
	 */
	protected Intent buildPendingIntent(Intent realActivityIntent) {
		Intent pendingIntent = null;
		if (realActivityIntent.hasExtra("missed")
				&& 1 == realActivityIntent.getIntExtra("missed", 0)) {
			pendingIntent = new Intent();
			pendingIntent.putExtra("item", 2);
			// The flag is removed from the source intent because onResume passes the same
			// getIntent() through here again, and it must not fire twice.
			realActivityIntent.removeExtra("missed");
		} else if (realActivityIntent.hasExtra("mail")
				&& "refresh".equals(realActivityIntent.getStringExtra("mail"))) {
			pendingIntent = new Intent();
			pendingIntent.putExtra("mail", "refresh");
			realActivityIntent.removeExtra("mail");
		}
		// A null result lets selectTab return early when the page has not changed.
		return pendingIntent;
	}

	/**
	 * Sends the version-check request; the reply comes back asynchronously in onResponse because
	 * this object is passed as the listener.
	 */
	protected void requestUpgradeCheck() {
		if (tabInitialized)
			return;
		tabInitialized = true;

		String clientVersion = StreamUtils.getVersionName(this);
		String clientDeviceId = StreamUtils.getDeviceId(this);
		String clientChannel = AppServices.getInstance().getStringLookup()
				.getValue("channelID");
		String clientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		// Needs the context field, which onCreate assigns before it calls this method.
		String token = computeRequestToken();

		// The router receives the path and the query string as two separate parts; the values are
		// concatenated into the query string as they are.
		String[] commands = {
				"mobile/get_version.php?",
				"version=" + clientVersion + "&deviceid=" + clientDeviceId
						+ "&channelid=" + clientChannel + "&clientid="
						+ clientId + "&token=" + token };

		AppServices.getInstance()
				.getMessageRouter()
				.parseText(this, commands, "REQUEST_TYPE_DATA",
						"SERVER_TYPE_NORMAL");
	}

	/**
	 * Reads the entire stream, decodes it as UTF-8 and parses it as JSON. The reply is kept in
	 * upgradeReply so that onResume can apply it again. On a parse error the error is logged and
	 * upgradeReply is left as it was.
	 */
	@Override
	public void onResponse(Object caller, InputStream responseStream)
			throws IOException {
		byte[] responseData = StreamUtils.readBytes(responseStream);
		String dataString = new String(responseData, "utf-8");

		try {
			upgradeReply = new JSONObject(dataString);
			upgradeRequired = handleUpgradeReply(upgradeReply);
		} catch (JSONException e) {
			logger.error("error on use upgrade check response:"
					+ dataString, e);
		}
	}

	/**
	 * Only two events are registered in onCreate; each is forwarded to the handler as a message
	 * code and not acted on here.
	 */
	@Override
	public void onEvent(Object sender, String eventName) {
		if (eventName.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendEmptyMessage(0);
		} else if (eventName == EventNames.ACCOUNT_ERROR) {
			handler.sendEmptyMessage(3);
		}

	}

	/**
	 * Makes the hosted activity's window the only child of the container. A tag already started is
	 * reused by LocalActivityManager instead of creating a second instance.
	 */
	public void showTabActivity(String tagName, Intent newActivityIntent) {
		contentContainer.removeAllViews();
		currentView = localActivityManager.startActivity(tagName,
				newActivityIntent).getDecorView();
		contentContainer.addView(currentView);
	}

	/**
	 * removeAutoLoginInfo removes the stored user and the last-login entry; removeLastLoginInfo
	 * clears auto-login and the current user. Both need a current user. The socket, preferences
	 * and notifications are reset in every case.
	 */
	public void clearSession(boolean removeLastLoginInfo,
			boolean removeAutoLoginInfo) {
		getApplicationContext();
		if (sessionManager.getCurrentUser() != null) {
			if (removeAutoLoginInfo) {
				sessionManager.removeUser(sessionManager.getCurrentUser());
				sessionManager.setLastLogin(null);
			}
			if (removeLastLoginInfo) {
				sessionManager.setAutoLogin(null);
				sessionManager.setCurrentUser(null);
			}
		}

		AppServices.getInstance().getSocketClient().stop();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("login", false);
		// Removing lastpage here undoes the page that onStop and selectTab store.
		editor.remove("lastpage");
		editor.commit();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * Maps retcode to a handler message: 1 gives message 1 and returns false, 2 gives message 2
	 * and returns true. Any other code sends nothing and returns false, as does a reply with no
	 * retcode, which is also logged.
	 */
	protected boolean handleUpgradeReply(JSONObject reply) {
		boolean upgradeRequired = false;
		try {
			Message updateMessage = null;
			int updateLevel = reply.getInt("retcode");
			switch (updateLevel) {
			case 1:
				upgradeRequired = false;
				updateMessage = handler.obtainMessage(1);
				break;
			case 2:
				upgradeRequired = true;
				updateMessage = handler.obtainMessage(2);
				break;
			}

			if (updateMessage != null) {
				handler.sendMessage(updateMessage);
			}
		} catch (JSONException e) {
			logger.error(
					"error on use upgrade check response:" + reply.toString(),
					e);
		}
		return upgradeRequired;
	}

	/**
	 * Token is the MD5 of device id, then the fixed salt, then channel id, concatenated in that
	 * order; the server call in requestUpgradeCheck carries it as the token parameter.
	 */
	protected String computeRequestToken() {
		String channelValue = AppServices.getInstance().getStringLookup()
				.getValue("channelID");
		String publicKey = "YOUR_TOKEN_SALT";

		String imei = StreamUtils.getDeviceId(context);
		String token = imei + publicKey + channelValue;
		String md5Token = Md5Util.md5(token);
		return md5Token;
	}

	/**
	 * With a null extrasIntent the call does nothing when the page is unchanged; a non-null one
	 * always goes through so its extras can be delivered.
	 */
	public void selectTab(Intent extrasIntent) {
		if (currentPage == lastPage && extrasIntent == null) {
			return;
		}

		// Reads as: on any page except 3, when no user is signed in, Login is started and the
		// switch is abandoned. redirectToLoginIfNeeded is evaluated only when the page is not 3.
		if (!(currentPage == 3 || !redirectToLoginIfNeeded())) {
			return;
		}

		// The old view slides out in the direction of travel. Example: going from page 1 to page
		// 3, 3 > 1 selects pushLeftOut; going back from 3 to 1 selects pushRightOut.
		if (lastPage != null && currentView != null) {
			if (currentPage > lastPage) {
				currentView.startAnimation(pushLeftOutAnim);
				animatingOut = true;
			} else if (currentPage < lastPage) {
				currentView.startAnimation(pushRightOutAnim);
				animatingOut = true;
			}
		}

		// All buttons are deselected first, so exactly one is selected after the switch; a page
		// outside 1–5 leaves none selected and keeps the old view.
		clearTabSelection();
		switch (currentPage) {
		case 1:
			matchTab.setSelected(true);
			showTabActivity("match", matchIntent);
			break;

		case 2:
			mailTab.setSelected(true);
			if (extrasIntent == null) {
				showTabActivity("mail", mailIntent);
			} else {
				// cloneFilter keeps the component but not the extras, so only extrasIntent's extras reach
				// the activity. The single-top flag makes LocalActivityManager hand this intent to
				// the running mail activity through onNewIntent instead of recreating it.
				Intent pendingIntent = mailIntent.cloneFilter();
				// FLAG_ACTIVITY_SINGLE_TOP
				pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pendingIntent.putExtras(extrasIntent);
				showTabActivity("mail", pendingIntent);
			}
			break;

		case 3:
			searchTab.setSelected(true);
			showTabActivity("search", searchIntent);
			break;

		case 4:
			squareTab.setSelected(true);
			if (extrasIntent == null) {
				showTabActivity("square", squareIntent);
			} else {
				// As with the mail tab, the square activity is reused and receives extrasIntent's extras
				// through onNewIntent.
				Intent pendingIntent = squareIntent.cloneFilter();
				// FLAG_ACTIVITY_SINGLE_TOP
				pendingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				pendingIntent.putExtras(extrasIntent);
				showTabActivity("square", pendingIntent);
			}
			break;

		case 5:
			profileTab.setSelected(true);
			showTabActivity("profile", profileIntent);
		}

		// The new window slides in from the same side, paired with the out animation chosen above.
		if (lastPage != null) {
			if (currentPage > lastPage) {
				currentView.startAnimation(pushLeftInAnim);
				animatingIn = true;
			} else if (currentPage < lastPage) {
				currentView.startAnimation(pushRightInAnim);
				animatingIn = true;
			}
		}

		// lastPage is updated only after a successful switch, so the early return at the top
		// compares against the last page actually shown.
		lastPage = currentPage;
		currentView.requestFocusFromTouch();

		// The page is persisted on every switch as well as in onStop.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("lastpage", currentPage);
		editor.commit();
	}

	/**
	 * Reads url, publishType, ver and size from upgradeReply and hands them to the cache store's
	 * checkUpdate. Returns true only when all four keys were present.
	 */
	protected boolean downloadUpgrade(JSONObject reply) {
		boolean didDownload;
		try {
			String url = upgradeReply.getString("url");
			String publishType = upgradeReply.getString("publishType");
			String version = upgradeReply.getString("ver");
			long fileSize = upgradeReply.getLong("size");
			AppServices.getInstance().getCacheStore()
					.checkUpdate(url, publishType, version, fileSize);
			didDownload = true;
		} catch (JSONException e) {
			logger.error(
					"error while parse upgrade reply: " + upgradeReply.toString(),
					e);
			didDownload = false;
		}

		return didDownload;
	}

	/**
	 * Drops every hosted activity and its view and reloads the user. Setting lastPage to 0 makes
	 * the next selectTab with a page above 0 count as a change and slide left.
	 */
	public void resetTabState() {
		contentContainer.removeAllViews();
		localActivityManager.removeAllActivities();
		currentUser = sessionManager.getCurrentUser();
		clearTabSelection();
		lastPage = 0;
	}

	/**
	 * Has a side effect: it starts Login as well as reporting that no user is signed in.
	 */
	protected boolean redirectToLoginIfNeeded() {
		if (currentUser == null) {
			Intent loginIntent = new Intent(this, Login.class);
			startActivity(loginIntent);
			return true;
		}
		return false;
	}

	/**
	 * BACK presses go to the hosted activity first; only when its onKeyDown returns false does the
	 * group handle them itself.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		if (key.getAction() == KeyEvent.ACTION_DOWN
				&& key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			boolean result = localActivityManager.getCurrentActivity()
					.onKeyDown(key.getKeyCode(), key);
			if (!result) {
				return super.dispatchKeyEvent(key);
			} else {
				return result;
			}
		}
		return super.dispatchKeyEvent(key);
	}

	protected void clearTabSelection() {
		matchTab.setSelected(false);
		mailTab.setSelected(false);
		searchTab.setSelected(false);
		squareTab.setSelected(false);
		profileTab.setSelected(false);
	}

	/**
	 * The SMS and location-submit services are stopped only for a signed-in user. The
	 * reset-location service and the AppServices services are stopped in every case.
	 */
	public void stopBackgroundServices() {
		if (sessionManager.getCurrentUser() != null) {
			Intent checkSms = new Intent(context, CheckSMSService.class);
			stopService(checkSms);
			Intent submitLoc = new Intent(context,
					SubmitLocationAndNearByService.class);
			stopService(submitLoc);
		}
		stopService(new Intent(context, ResetLocationService.class));
		AppServices.getInstance().stopServices(getApplicationContext());
	}

	/**
	 * System.exit(0) ends the process.
	 */
	public void exitProcess() {
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Confirm goes to MainTabConfirmListener and cancel to DialogCancelListener; this method only
	 * builds and shows the dialog.
	 */
	public void showExitDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.exit_confirm_title).setMessage(
				R.string.exit_confirm_msg);
		dialogBuilder.setPositiveButton(R.string.exit_confirm,
				new MainTabConfirmListener(this));
		dialogBuilder.setNegativeButton(R.string.exit_cancel,
				new DialogCancelListener(this));
		dialogBuilder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Only the two in animations clear animatingIn; both out animations fall to the else branch
	 * and clear animatingOut.
	 */
	@Override
	public void onAnimationEnd(Animation anim) {
		if (anim == pushLeftInAnim || anim == pushRightInAnim) {
			animatingIn = false;
		} else {
			animatingOut = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Setup order matters: context must be set before requestUpgradeCheck, because
	 * computeRequestToken reads it. The animations and buttons must exist before onResume calls
	 * selectTab.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without an initialized AppServices none of the setup below can work, so control returns
		// to Splash and this activity finishes before any field is set.
		if (!AppServices.getInstance().isInitialized()) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), Splash.class);
			// FLAG_ACTIVITY_CLEAR_TOP
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		// The previous handler is kept. From here until onDestroy, uncaught exceptions on every
		// thread go to uncaughtException below.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.custom_tab);
		context = this;
		localActivityManager = getLocalActivityManager();
		contentContainer = (FrameLayout) findViewById(R.id.tab_content);

		// Each slide reports back to this object so that onAnimationEnd can reset the animating
		// flags.
		pushLeftInAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_in_2);
		pushLeftInAnim.setAnimationListener(this);
		pushLeftOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_left_out_2);
		pushLeftOutAnim.setAnimationListener(this);
		pushRightInAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_in_2);
		pushRightInAnim.setAnimationListener(this);
		pushRightOutAnim = AnimationUtils.loadAnimation(context, R.anim.push_right_out_2);
		pushRightOutAnim.setAnimationListener(this);

		matchTab = (Button) findViewById(R.id.tab_match);
		mailTab = (Button) findViewById(R.id.tab_mail);
		searchTab = (Button) findViewById(R.id.tab_search);
		squareTab = (Button) findViewById(R.id.tab_square);
		profileTab = (Button) findViewById(R.id.tab_profile);

		matchTab.setOnClickListener(this.tabClickListener);
		mailTab.setOnClickListener(this.tabClickListener);
		searchTab.setOnClickListener(this.tabClickListener);
		squareTab.setOnClickListener(this.tabClickListener);
		profileTab.setOnClickListener(this.tabClickListener);

		matchIntent = new Intent(this, MatchActivity.class);
		mailIntent = new Intent(this, MailHomeActivity.class);
		searchIntent = new Intent(this, SearchPeople.class);
		squareIntent = new Intent(this, SquareActivity.class);
		profileIntent = new Intent(this, More.class);

		// currentUser is cached here and reloaded only in onNewIntent and resetTabState;
		// selectTab's login gate reads this cached value.
		currentUser = sessionManager.getCurrentUser();

		requestUpgradeCheck();

		eventDispatcher.addListener(MainTab.this,
				"com.cyvaza.http.ConnectionError");
		eventDispatcher.addListener(MainTab.this,
				EventNames.ACCOUNT_ERROR);
		// Default page: 0 (home) for a guest, 1 (match) for a signed-in user. A "page" extra in
		// the launch intent overrides either choice.
		if (AppServices.getInstance().getConfigManager().getCurrentUser() == null) {
			currentPage = 0;
		} else {
			currentPage = 1;
		}

		Intent launchIntent = getIntent();
		if (launchIntent.hasExtra("page")) {
			int page = launchIntent.getIntExtra("page", 0);
			this.currentPage = page;
		}
	}

	/**
	 * Dialogs are built once per id by the Activity dialog mechanism and reused afterwards.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case UPDATE_DIALOG_ID:
			return new AlertDialog.Builder(MainTab.this)
					.setTitle(R.string.update_app).setMessage(R.string.if_upgrade_message)
					.setPositiveButton(R.string.ok, new MainTabDialogListener(this))
					.setNegativeButton(R.string.cancel, new MainTabDismissListener(this)).create();

		// The forced variant adds a key listener and replaces cancel with the exit button, so the
		// only choices are to upgrade or to exit.
		case FORCE_UPDATE_DIALOG_ID:
			return new AlertDialog.Builder(MainTab.this)
					.setTitle(R.string.update_app)
					.setOnKeyListener(new MainTabKeyListener(this))
					.setMessage(R.string.force_upgrade_message)
					.setPositiveButton(R.string.ok, new MainTabDialogListener(this))
					.setNegativeButton(R.string.exit_confirm, new MainTabConfirmListener(this))
					.create();

		// Not cancelable, so it stays until code dismisses it.
		case PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(MainTab.this);
			progressDialog.setMessage(getResources().getString(
					R.string.downloanding_new));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			return progressDialog;

		case LOGIN_ERROR_DIALOG_ID:
			return new AlertDialog.Builder(MainTab.this)
					.setTitle(R.string.login_error)
					.setMessage(R.string.account_error_relogin)
					.setPositiveButton(R.string.ok, null)
					.create();

		// Forced-upgrade message with a single OK button handled by RefreshClickListener.
		case 11111:
			return new AlertDialog.Builder(MainTab.this)
					.setTitle(R.string.update_app).setMessage(R.string.force_upgrade_message)
					.setPositiveButton(R.string.ok, new RefreshClickListener(this))
					.create();

		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Builds the same menu as onPrepareOptionsMenu. Item ids 1–10 are the cases handled in
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuItem item1 = menu.add(0, 1, 0, R.string.menu_item_unlongin)
				.setIcon(R.drawable.ic_menu_cc);
		UserInfo currentUser = sessionManager.getCurrentUser();
		if (currentUser != null) {
			item1.setTitle(R.string.profile);
		}
		menu.add(0, 2, 0, R.string.menu_item_refresh).setIcon(R.drawable.icon_refresh);
		menu.add(0, 3, 0, R.string.menu_item_mating_set).setIcon(R.drawable.icon_mate_selection);
		SubMenu itemShare = menu.addSubMenu(R.string.menu_item_shareing).setIcon(
				R.drawable.ic_menu_set_as);
		itemShare.add(0, 4, 0, R.string.menu_item_share_email);
		itemShare.add(0, 5, 0, R.string.menu_item_share_msg);
		menu.add(0, 6, 0, R.string.menu_item_leave_words).setIcon(
				R.drawable.ic_menu_compose);
		SubMenu itemMore = menu.addSubMenu(R.string.menu_item_more).setIcon(
				R.drawable.ic_menu_more);
		itemMore.add(0, 7, 0, R.string.menu_item_about_cyvaza);
		itemMore.add(0, 8, 0, R.string.menu_item_cyvaza_introduce);
		itemMore.add(0, 9, 0, R.string.menu_item_helping);
		itemMore.add(0, 10, 0, R.string.menu_item_exit);
		// Index 1 is the second item added, refresh; it is hidden on page 4 because the refresh
		// branch has no case for the square page.
		if (currentPage == 4) {
			menu.getItem(1).setVisible(false);
		}
		return true;
	}

	/**
	 * Unregisters the two events added in onCreate. The previous exception handler is restored
	 * only if this instance is still the default.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventDispatcher != null) {
			eventDispatcher.removeListener(this,
					"com.cyvaza.http.ConnectionError");
			eventDispatcher.removeListener(this,
					EventNames.ACCOUNT_ERROR);
		}
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		}
		destroyed = true;
	}

	/**
	 * After the tab switch, a "uid" extra also opens that user's profile on top.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents with a "page" extra change the tab. The user is reloaded first because
		// selectTab's login gate reads currentUser. Pages built for a guest are dropped, as at
		// sign-out, so after a sign-in they are built again for the user who signed in.
		if (intent.hasExtra("page")) {
			currentPage = intent.getIntExtra("page", 0);
			if (currentUser == null)
				resetTabState();
			currentUser = AppServices.getInstance().getConfigManager().getCurrentUser();
			Intent pendingIntent = buildPendingIntent(intent);
			selectTab(pendingIntent);
			if (intent.hasExtra("uid")) {
				String uid = intent.getStringExtra("uid");
				Intent profileIntent = new Intent(this, ProfileActivity.class);
				profileIntent.putExtra("uid", uid);
				startActivity(profileIntent);
			}
		}
	}

	/**
	 * Items 1, 3, 6, 8 and 9 send a guest to Login instead; items 5, 7 and 10 and the
	 * share-by-email item work without a user.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		UserInfo currentUser = sessionManager.getCurrentUser();
		switch (itemId) {
		case 1:
			if (currentUser == null) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("uid", currentUser.userId);
				intent.putExtra("isMatchBtnEnable", false);
				intent.putExtra("sex", currentUser.sex);
				intent.putExtra("src", SourceType.PROFILE);
				intent.putExtra("matchSrc", SourceType.MATCH);
				intent.putExtra("profileSrc", SourceType.PROFILE);
				intent.setClass(this, ProfileActivity.class);
				startActivity(intent);
			}

			break;

		// Refresh casts the hosted activity to the class expected for currentPage, so the page
		// number must match the activity actually shown.
		case 2:
			if (currentPage == 0) {
				((HomeActivity) localActivityManager.getCurrentActivity())
						.loadVipList();
			} else if (currentPage == 1) {
				((MatchActivity) localActivityManager.getCurrentActivity())
						.loadCurrentPhoto();
			} else if (currentPage == 2) {
				((MailHomeActivity) localActivityManager.getCurrentActivity())
						.reloadAll();
			} else if (currentPage == 3) {
				((SearchPeople) localActivityManager.getCurrentActivity())
						.refreshAll();
			} else if (currentPage == 5) {
				((More) localActivityManager.getCurrentActivity())
						.requestUserInfo();
			}
			break;

		// Started with request code 1; onActivityResult is empty, so the result is not used.
		case 3:
			if (currentUser == null) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MyMateSelectionActivity.class);
				startActivityForResult(intent, 1);
			}
			break;

		// If no activity can take the send intent, the exception is caught and a toast is shown
		// instead.
		case 4:
			String subject = this.getString(R.string.recommend_email_subject);
			String msg = this.getString(R.string.recommend_email_text);

			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(intent,
						getString(R.string.recommend_type_email)));
			} catch (Exception error) {
				Toast.makeText(context, R.string.recommend_email_app_not_found,
						Toast.LENGTH_LONG).show();
			}
			break;

		case 5:
			Intent intent = new Intent(context, ContactPicker.class);
			startActivity(intent);
			break;

		case 6:
			if (currentUser == null) {
				Intent intent2 = new Intent(this, Login.class);
				startActivity(intent2);
			} else {
				Intent intent2 = new Intent(this, Feedback.class);
				startActivity(intent2);
			}
			break;

		case 7:
			Intent intent2 = new Intent(this, AboutCyvaza.class);
			startActivity(intent2);

			break;
		
		case 8:
			if (currentUser == null) {
				Intent intent3 = new Intent(this, Login.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent(this, Help.class);
				intent3.putExtra("fileparm", "about");
				intent3.putExtra("title", R.string.menu_item_cyvaza_introduce);
				startActivity(intent3);
			}
			break;
		
		case 9:
			if (currentUser == null) {
				Intent intent4 = new Intent(this, Login.class);
				startActivity(intent4);
			} else {
				Intent intent4 = new Intent(this, Help.class);
				intent4.putExtra("fileparm", "help");
				intent4.putExtra("title", R.string.help);
				startActivity(intent4);
			}
			break;
		
		// Exit goes through the confirmation dialog.
		case 10:
			showExitDialog();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Runs before each display of the menu, so item 1 reads "profile" or the login title according
	 * to the current sign-in state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuItem item = menu.add(0, 1, 0, R.string.menu_item_unlongin)
				.setIcon(R.drawable.ic_menu_cc);
		UserInfo currentUser = sessionManager.getCurrentUser();
		if (currentUser != null) {
			item.setTitle(R.string.profile);
		}
		menu.add(0, 2, 0, R.string.menu_item_refresh).setIcon(
				R.drawable.icon_refresh);
		menu.add(0, 3, 0, R.string.menu_item_mating_set).setIcon(
				R.drawable.icon_mate_selection);
		SubMenu itemShare = menu.addSubMenu(R.string.menu_item_shareing).setIcon(
				R.drawable.ic_menu_set_as);
		itemShare.add(0, 4, 0, R.string.menu_item_share_email);
		itemShare.add(0, 5, 0, R.string.menu_item_share_msg);
		menu.add(0, 6, 0, R.string.menu_item_leave_words).setIcon(
				R.drawable.ic_menu_compose);
		SubMenu itemMore = menu.addSubMenu(R.string.menu_item_more).setIcon(
				R.drawable.ic_menu_more);
		itemMore.add(0, 7, 0, R.string.menu_item_about_cyvaza);
		itemMore.add(0, 8, 0, R.string.menu_item_cyvaza_introduce);
		itemMore.add(0, 9, 0, R.string.menu_item_helping);
		itemMore.add(0, 10, 0, R.string.menu_item_exit);
		if (currentPage == 4) {
			menu.getItem(1).setVisible(false);
		}
		return true;
	}

	/**
	 * Page 0 shows the home activity directly, without selectTab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (currentPage == 0) {
			Intent intent = new Intent(this, HomeActivity.class);
			showTabActivity("home", intent);
		} else {
			// A guest on any other page is moved to page 3, the only page that passes selectTab's
			// login gate.
			if (currentUser == null) {
				currentPage = 3;
			}
			Intent intent = getIntent();
			Intent pendingIntent = buildPendingIntent(intent);
			selectTab(pendingIntent);
		}
		// The stored reply is handled again on every resume unless a download is running, so the
		// upgrade message is posted again each time.
		if (!AppServices.getInstance().getCacheStore().isDownloading()) {
			if (upgradeReply != null) {
				upgradeRequired = handleUpgradeReply(upgradeReply);
			}
		}
		// The extra is removed before the dialog is shown, so the login-error dialog appears once
		// per intent.
		Intent currentIntent = getIntent();
		if (currentIntent.hasExtra(EventNames.ACCOUNT_ERROR)) {
			currentIntent.removeExtra(EventNames.ACCOUNT_ERROR);
			showDialog(LOGIN_ERROR_DIALOG_ID);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Stores currentPage under "lastpage", the same key that selectTab writes and clearSession
	 * removes.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("lastpage", currentPage);
		editor.commit();
	}

	/**
	 * Called for a crash on any thread while this instance is the default handler. It clears the
	 * session without removing stored user data, logs the error, stops services, starts Splash and
	 * ends the process.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		clearSession(false, false);
		logger.error("uncaught error: ", error);
		stopBackgroundServices();
		// FLAG_ACTIVITY_NEW_TASK starts Splash in its own task; the start request goes to the
		// system before exitProcess ends this process.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.cyvaza",
				"com.cyvaza.activity.Splash"));
		intent.setAction("android.intent.action.VIEW");
		// FLAG_ACTIVITY_NEW_TASK
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		exitProcess();
	}

	protected TabClickListener tabClickListener;
}
