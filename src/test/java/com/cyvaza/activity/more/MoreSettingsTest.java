/*
 * Drives the More tab's settings screens and web pages under Robolectric, then checks that each
 * choice reaches the server's store, the persisted UserInfo, SocketNotifier or the AlarmManager.
 * Before each test, setUp starts the services and signs in, and the tests then act as that user.
 * fromMore and started turn a click into a live activity by resolving the intent the screen really
 * sent, so each test follows the app's own navigation. The greeting tests edit the text in a
 * dialog and then send a real greeting. The push tests go through pushWindow and then inspect the
 * saved hours, the quiet-hours check and the two daily alarms.
 */
package com.cyvaza.activity.more;

import static com.cyvaza.AppTestSupport.fetch;
import static com.cyvaza.AppTestSupport.me;
import static com.cyvaza.AppTestSupport.waitFor;
import static com.cyvaza.activity.more.MoreAccountTest.afterRestart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.match.SendMessageRequest;
import com.cyvaza.activity.match.SourceType;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.socket.SocketNotifier;
import com.cyvaza.stub.PushServer;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;
import com.cyvaza.util.DateUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab's settings jobs and the web pages, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {
	/**
	 * Intent action that the package manager resolves to WebActivity; eachPageFlagLoadsItsPage
	 * picks the page by the intent's flag value, from 0 to 6.
	 */
	private static final String WEB = "com.cyvaza.ACTION_CYVAZA_WEB_REQUEST";
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private Store.User user;

	@Before
	public void setUp() throws Exception {
		// The returned server's store is what the assertions read for users, mails and stored
		// values.
		server = AppTestSupport.startServices();
		user = AppTestSupport.signIn();
		// as a sign-in keeps the account: the last login
		AppServices.getInstance().getConfigManager().setLastLogin(user.uid);
	}

	/** The screen a row of the More tab leads to, open. */
	private ActivityController<? extends Activity> fromMore(int row) {
		// setup() runs the activity through create, start and resume, so the row views exist
		// before the click.
		More more = Robolectric.buildActivity(More.class, new Intent(app, More.class)).setup().get();
		more.findViewById(row).performClick();
		return started(more);
	}

	/** The activity the screen's last startActivity resolves to, open. */
	@SuppressWarnings("unchecked")
	private ActivityController<? extends Activity> started(Activity from) {
		// Robolectric removes the intent from its queue, so each call reads the next start and not
		// the same one again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		try {
			// The resolved class name is loaded by reflection, hence the unchecked cast; a class
			// that cannot be found becomes an AssertionError, so the test fails instead of
			// throwing a checked exception.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String loadedUrl(Activity web) {
		// Only valid for screens that are WebActivity; the URL is the last one given to its
		// webView's loadUrl.
		return shadowOf(((WebActivity) web).webView).getLastLoadedUrl();
	}

	@Test
	public void ownGreetingTextIsTheOneAGreetingSends() throws Exception {
		String text = "Hello, your profile made me smile!";
		ActivityController<? extends Activity> luck = fromMore(R.id.lucking_settings);
		LuckSettingsActivity screen = (LuckSettingsActivity) luck.get();
		screen.findViewById(R.id.write_by_self).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText(text);
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper, so the screen's content row shows the new text
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, ((TextView) screen.findViewById(R.id.write_by_self_content)).getText().toString());
		// The values below are read after a restart, so the choice is expected to be saved by the
		// time the screen pauses.
		luck.pause();
		// "false" means the own text replaces the system greeting.
		assertEquals("false", afterRestart(user.uid).systemLuck);
		assertEquals(text, afterRestart(user.uid).luckContent);

		Store.User other = server.store.addUser("pw2");
		// the match screen's greeting (its request's constructor is the match package's own)
		java.lang.reflect.Constructor<SendMessageRequest> greeting = SendMessageRequest.class.getDeclaredConstructor(
				String.class, String.class, int.class, int.class, android.os.Handler.class);
		greeting.setAccessible(true);
		greeting.newInstance(user.uid, other.uid, SourceType.MATCH, 0, new android.os.Handler()).send();
		// send() works asynchronously, so the test polls until the store holds a mail; the first
		// mail must carry the saved text.
		waitFor("the greeting", () -> !server.store.mails.isEmpty());
		assertEquals(text, server.store.mails.get(0).content);
	}

	@Test
	public void emptyOwnTextFallsBackToTheSystemGreeting() {
		LuckSettingsActivity screen = (LuckSettingsActivity) fromMore(R.id.lucking_settings).get();
		screen.findViewById(R.id.write_by_self).performClick();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(edit).getView()).setText("   ");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", me().systemLuck);
		assertEquals(app.getString(R.string.luck_settings_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The push settings screen with the window moved to the given hours, left (paused). */
	private SocketSetting pushWindow(int from, int to) {
		// All three flags start as "true", so the screen opens with push, sound and vibration on.
		me().socketIson = "true";
		me().socketAudioType = "true";
		me().socketVibrateType = "true";
		ActivityController<? extends Activity> push = fromMore(R.id.socket_settings);
		SocketSetting screen = (SocketSetting) push.get();
		((CheckBox) screen.findViewById(R.id.socket_audio_checkbox)).setChecked(false);
		screen.findViewById(R.id.time_setting).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.cyvaza.activity.scroller.SocketRangePickerDialog);
		// Instead of dragging, the test gives the screen the answer the picker would send: tag
		// "age" with which -1, and zero-based slot indexes, each one less than its hour. For
		// example, a window from 10 to 23 is sent as {9, 22}.
		screen.onChange(-1, "age", new int[] { from - 1, to - 1 }); // the window picker's answer
		// Pausing is what the callers rely on to save the window and to arm the alarms.
		push.pause();
		return screen;
	}

	@Test
	public void pushWindowChosenIsTheOneSocketNotifierObeys() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Picks a window that leaves out the current hour. Before noon it starts two hours ahead
		// and runs to 23, so hour 9 gives 11 to 23. From noon on it runs from 1 to two hours back,
		// so hour 15 gives 1 to 13. In both cases "now" falls in the quiet hours.
		int from = hour < 12 ? hour + 2 : 1;
		int to = hour < 12 ? 23 : hour - 2;
		SocketSetting screen = pushWindow(from, to);
		// The interval label is shown as "from:00 - to:00", built from the saved hours.
		assertEquals(from + ":00 - " + to + ":00",
				((TextView) screen.findViewById(R.id.socket_setting_interval_textview3)).getText().toString());
		UserInfo kept = afterRestart(user.uid);
		assertEquals(String.valueOf(from), kept.socketTimeFrom);
		assertEquals(String.valueOf(to), kept.socketTimeEnd);
		assertEquals("false", kept.socketAudioType);
		assertEquals("true", kept.socketVibrateType);
		// the push connection, which the notifier's account follows
		AppServices.getInstance().startUserServices(app);
		waitFor("the push connection", () -> PushServer.get().isConnected(user.uid));
		assertTrue("now is outside the window", SocketNotifier.isInQuietHours());
		// The window is widened to 0 to 23 on the current user only; the next check expects the
		// notifier to see this without a restart.
		me().socketTimeFrom = "0";
		me().socketTimeEnd = "23";
		assertTrue(!SocketNotifier.isInQuietHours());
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> service) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			// Each alarm's PendingIntent is matched by the class of the component its saved intent
			// targets.
			if (service.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				return a;
			}
		}
		// Fails the test when no alarm targets that service.
		throw new AssertionError("no alarm for " + service.getSimpleName());
	}

	@Test
	public void dailyPushOnAndOffAreArmedAndReArmThemselves() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Window 8 to 22: start at 8, stop at 22.
		SocketSetting screen = pushWindow(8, 22);
		// Exactly one alarm for the start service and one for the stop service.
		assertEquals(2, alarms().size());
		// The first trigger times are the ones computeAlarmTime gives for the target hour and the
		// current hour.
		assertEquals(screen.computeAlarmTime(8, hour), alarm(SocketStartConfig.class).triggerAtTime);
		assertEquals(screen.computeAlarmTime(22, hour), alarm(SocketStopConfig.class).triggerAtTime);

		// Running each service flips socketIson and arms its own alarm again for the same hour of
		// day. The count stays at two, so re-arming replaces the old alarm instead of adding one.
		Robolectric.setupService(SocketStopConfig.class);
		assertEquals("false", me().socketIson);
		Robolectric.setupService(SocketStartConfig.class);
		assertEquals("true", me().socketIson);
		assertEquals(2, alarms().size());
		assertEquals(DateUtils.getMillisForDay(22), alarm(SocketStopConfig.class).triggerAtTime);
		assertEquals(DateUtils.getMillisForDay(8), alarm(SocketStartConfig.class).triggerAtTime);

		// a window past midnight that holds the current hour keeps push on
		pushWindow(Math.max(2, hour), 1);
		assertEquals("true", me().socketIson);
	}

	@Test
	public void serviceCenterOpensEachPaidServicePageUnpaid() throws Exception {
		ServiceCenter center = (ServiceCenter) fromMore(R.id.service).get();
		ListView list = center.serviceList;
		// Listed in the order of the service list, so item i must open file pages[i].
		String[] pages = { "diamond", "msg_read", "msg_send", "vip" };
		for (int i = 0; i < pages.length; i++) {
			shadowOf(list).performItemClick(i);
			String url = loadedUrl(started(center).get());
			// The page must be served by the StubServer's HTTP port on the loopback address, with
			// file=<page> among the query parameters.
			assertTrue(url, url.startsWith("http://127.0.0.1:" + StubServer.HTTP_PORT + "/mobile_service.php?mt=android_h"));
			assertTrue(url, url.contains("&file=" + pages[i] + "&"));
			// fetch returns the page body. Each page must name its file, show it as unpaid and
			// carry the signed-in uid in parentheses.
			String page = fetch(url);
			assertTrue(page, page.contains("<h1>" + pages[i] + "</h1>") && page.contains("Payment: unpaid"));
			assertTrue(page, page.contains("(" + user.uid + ")"));
		}
	}

	@Test
	public void eachPageFlagLoadsItsPage() throws Exception {
		// The array index is the flag value that selects each page.
		String[] pages = { "deposit", "hello", "diamond", "msg_read", "msg_send", "vip", "about" };
		for (int flag = 0; flag < pages.length; flag++) {
			Intent intent = new Intent(WEB).setFlags(flag);
			// The action alone, through the manifest, resolves to WebActivity.
			assertEquals(WebActivity.class.getName(),
					app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
			String url = loadedUrl(Robolectric.buildActivity(WebActivity.class, intent).setup().get());
			assertTrue(fetch(url).contains("<h1>" + pages[flag] + "</h1>"));
		}
	}

	@Test
	public void feedbackSendsTheDeviceReport() throws Exception {
		MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class)).setup().get();
		shadowOf(tab).clickMenuItem(6);
		Feedback feedback = (Feedback) started(tab).get();
		assertEquals(app.getString(R.string.feedback), feedback.titleView.getText().toString());
		// Fetching the loaded URL is what sends the report; the store then keeps it under
		// "feedback:" plus the uid, and it must contain "MODEL:".
		fetch(shadowOf(feedback.webView).getLastLoadedUrl());
		assertTrue(server.store.values.get("feedback:" + user.uid).contains("MODEL:"));
	}

	@Test
	public void aboutShowsTheVersion() {
		MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class)).setup().get();
		shadowOf(tab).clickMenuItem(7);
		AboutCyvaza about = (AboutCyvaza) started(tab).get();
		// The version view must show the app's version name, "1.0".
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}
}
