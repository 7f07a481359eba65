package com.cyvaza.activity;

import static com.cyvaza.AppTestSupport.fetch;
import static com.cyvaza.AppTestSupport.me;
import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.more.More;
import com.cyvaza.activity.more.ServiceCenter;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.XmlUserStore;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The SMS recommendation, the help and paid-service pages, the location settings and the
 * background "people nearby" service, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
	}

	@After
	public void tearDown() {
		// MainTab makes itself the handler of every thread's uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The next start of that screen by the activity (others started before it passed over), open. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				return Robolectric.buildActivity(screen, i).setup();
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	private static More more() {
		return Robolectric.buildActivity(More.class).setup().get();
	}

	/** The phone splits an SMS into parts (the test machine has no SMS service to ask). */
	@Implements(SmsManager.class)
	public static class SmsParts extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < text.length(); i += 153) {
				parts.add(text.substring(i, Math.min(text.length(), i + 153)));
			}
			return parts;
		}
	}

	/** The phone's contacts, as name and number pairs. */
	static class PhoneBook extends AppTestSupport.QueryProvider {
		final String[] rows;

		PhoneBook(String... rows) {
			this.rows = rows;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
			for (int i = 0; i < rows.length; i += 2) {
				c.addRow(new Object[] { rows[i], rows[i + 1] });
			}
			return c;
		}
	}

	private static ContactPicker openContactPicker() {
		More more = more();
		more.findViewById(R.id.btn_recommend_by_sms).performClick();
		return next(more, ContactPicker.class).get();
	}

	@Test
	public void recommendationGoesBySmsToEachTickedContactInTurn() {
		AppTestSupport.signIn();
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
				new PhoneBook("Ann", "5550001", "Bob", "5550002", "Ann", "5550001", "Cid", "5550003"));
		ContactPicker picker = openContactPicker();
		ListView list = (ListView) picker.findViewById(R.id.list_contacts);
		assertEquals(3, list.getAdapter().getCount());
		for (int row : new int[] { 0, 2 }) {
			View view = list.getAdapter().getView(row, null, list);
			((CheckBox) view.findViewById(R.id.contact_item_checkbox)).setChecked(true);
		}

		picker.findViewById(R.id.btn_contact_picker_send_sms).performClick();
		SmsManager sms = SmsManager.getDefault();
		assertEquals("5550001", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(app.getString(R.string.recommend_sms_text),
				String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts()));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		app.sendBroadcast(new Intent("SENT_SMS_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertEquals("5550003", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		app.sendBroadcast(new Intent("SENT_SMS_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.contact_picker_send_sms_finished), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAContactRowTicksItForTheRecommendation() {
		AppTestSupport.signIn();
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook("Ann", "5550001", "Bob", "5550002"));
		ContactPicker picker = openContactPicker();
		ListView list = (ListView) picker.findViewById(R.id.list_contacts);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		assertTrue(((CheckBox) row.findViewById(R.id.contact_item_checkbox)).isChecked());
		picker.findViewById(R.id.btn_contact_picker_send_sms).performClick();
		assertEquals("5550002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
	}

	@Test
	public void withoutSimThePickerSaysWhyAndCloses() {
		AppTestSupport.signIn();
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		ContactPicker picker = openContactPicker();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sim_state_absent)));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void helpPageIsTheUsersOwnAndShowsItsProgress() throws Exception {
		Store.User user = AppTestSupport.signIn();
		MainTab tab = Robolectric.buildActivity(MainTab.class).setup().get();
		shadowOf(tab).clickMenuItem(9);
		Help help = next(tab, Help.class).get();
		assertEquals(app.getString(R.string.help), help.titleView.getText().toString());
		String url = shadowOf(help.webView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + StubServer.HTTP_PORT + "/mobile_service.php?mt=android_h&file=help&"));
		String page = fetch(url);
		assertTrue(page, page.contains("<h1>help</h1>") && page.contains("(" + user.uid + ")"));

		WebChromeClient chrome = shadowOf(help.webView).getWebChromeClient();
		chrome.onProgressChanged(help.webView, 40);
		assertEquals(View.VISIBLE, help.serviceProgress.getVisibility());
		assertEquals(40, help.webProgress.getProgress());
		chrome.onProgressChanged(help.webView, 100);
		assertEquals(View.GONE, help.serviceProgress.getVisibility());
	}

	/** The user follows a link in the page: it loads and joins the page history. */
	private static void follow(ServiceActivity page, String url) {
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, url);
		shadowOf(page.webView).pushEntryToHistory(url);
	}

	@Test
	public void paidServicePagesLoadStepBackAndGoHome() throws Exception {
		Store.User user = AppTestSupport.signIn();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("China Mobile");
		SmsPayDialog pay = new SmsPayDialog(host);
		pay.show();
		RadioGroup packs = (RadioGroup) pay.findViewById(R.id.rg_sms_pay_types);
		waitFor("the packs", () -> packs.getChildCount() > 0);
		packs.getChildAt(packs.getChildCount() - 1).performClick();
		pay.findViewById(R.id.btn_buy_diamond_member).performClick();
		ActivityController<ServiceActivity> controller = next(host, ServiceActivity.class);
		ServiceActivity page = controller.get();
		ShadowWebView web = shadowOf(page.webView);
		String diamond = web.getLastLoadedUrl();
		assertTrue(diamond, diamond.startsWith("http://127.0.0.1:" + StubServer.HTTP_PORT
				+ "/mobile_service.php?mt=android_h&channel_id=android&file=diamond&rh="));
		String shown = fetch(diamond);
		assertTrue(shown, shown.contains("(" + user.uid + ")") && shown.contains("Payment: unpaid"));

		assertTrue(shadowOf(page).clickMenuItem(R.id.item_service_refresh));
		assertEquals(1, web.getReloadInvocations());
		// a link inside the page, then back steps to the page before
		web.pushEntryToHistory(diamond);
		follow(page, diamond + "&tab=2");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());

		shadowOf(page).clickMenuItem(R.id.item_service_home);
		assertTrue(web.wasClearHistoryCalled());
		assertFalse(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("&file="));
		// the service page is where back leaves
		web.pushEntryToHistory(web.getLastLoadedUrl());
		follow(page, "http://127.0.0.1:" + StubServer.HTTP_PORT + "/service.php");
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void locationSettingsAreKeptOnLeaving() {
		Store.User user = AppTestSupport.signIn();
		UserInfo me = me();
		me.ifDistanceNotify = "true";
		me.ifSharedLocation = "true";
		me.distanceNotify = "1.0";
		me.serviceType = "{\"service\":[]}";
		AppServices.getInstance().getConfigManager().setLastLogin(user.uid); // as sign-in does
		More more = more();
		more.findViewById(R.id.location_settings).performClick();
		ActivityController<SettingActivity> controller = next(more, SettingActivity.class);
		SettingActivity settings = controller.get();
		assertTrue(settings.notificationCheckBox.isChecked());
		assertFalse(settings.distance1000Button.isEnabled());

		// 500 m needs the senior service
		settings.distance500Button.performClick();
		AlertDialog upsell = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.senior_service_alert_detail), shadowOf(upsell).getMessage().toString());
		click(upsell, DialogInterface.BUTTON_POSITIVE);
		settings.distance2000Button.performClick();
		assertFalse(settings.distance2000Button.isEnabled());

		// stopping the sharing asks first; cancel keeps it, OK stops the notification too
		settings.shareLocationCheckBox.setChecked(false);
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.location_alert_close_msg), shadowOf(stop).getMessage().toString());
		click(stop, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(settings.shareLocationCheckBox.isChecked());
		settings.shareLocationCheckBox.setChecked(false);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(settings.shareLocationCheckBox.isChecked());
		assertFalse(settings.notificationCheckBox.isChecked());
		assertEquals(View.GONE, settings.findViewById(R.id.setting_layout_1).getVisibility());
		controller.pause();

		XmlUserStore fresh = new XmlUserStore();
		fresh.init(app);
		UserInfo saved = fresh.getUser(user.uid);
		assertEquals("false", saved.ifDistanceNotify);
		assertNotEquals("true", saved.ifSharedLocation);
		assertEquals("2.0", saved.distanceNotify);

		// the upsell's buy button leads to the service centre
		controller.resume();
		settings.distance500Button.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		next(settings, ServiceCenter.class);
		assertTrue(settings.isFinishing());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Store.User locatedAt(double lat, double lon) {
		Store.User u = server.store.addUser("pw");
		u.lat = lat;
		u.lon = lon;
		return u;
	}

	@Test
	public void afterSignInTheLocationIsUploadedAndPeopleNearbyAreNotified() {
		Store.User user = server.store.addUser(AppTestSupport.PASSWORD);
		user.email = "ann@example.com";
		locatedAt(31.2050, 121.5030);
		locatedAt(31.1960, 121.4990);
		locatedAt(31.4000, 121.9000);
		Location here = new Location("network");
		here.setLatitude(31.2);
		here.setLongitude(121.5);
		AppServices.getInstance().getLocationHub().setLocation(here);

		AppTestSupport.logIn(new Intent(app, Login.class), user.email);
		Intent[] started = new Intent[1];
		waitFor("the nearby service to start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(SubmitLocationAndNearByService.class.getName()));
		ServiceController<SubmitLocationAndNearByService> service = Robolectric
				.buildService(SubmitLocationAndNearByService.class, started[0]).create().startCommand(0, 1);
		try {
			NotificationManager notifications = app.getSystemService(NotificationManager.class);
			waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
			assertEquals(31.2, user.lat, 1e-9);
			assertEquals(121.5, user.lon, 1e-9);
			Notification note = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("You passed by 2 people today", shadowOf(note).getContentText().toString());
			Intent open = shadowOf(note.contentIntent).getSavedIntent();
			assertEquals(Splash.class.getName(), open.getComponent().getClassName());
			assertEquals(4, open.getIntExtra("page", 0));
			assertEquals(1, open.getIntExtra("missed", 0));
		} finally {
			service.destroy();
		}
	}
}
