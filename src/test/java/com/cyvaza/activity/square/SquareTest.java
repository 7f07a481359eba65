/*
 * Drives the square screens with Robolectric against a local StubServer and checks both what they
 * show and what reaches the server's store. setUp starts the services, signs the user in, puts his
 * position in the location hub and adds three women to the store, so each test begins from the
 * same data. Tests build an activity and poll with waitFor until its asynchronous loads land. They
 * then read rows through the adapter, dialogs and toasts through Robolectric shadows, and sent
 * greetings by counting mails in the store. Actions of other users, such as position reports or
 * profile views, go to the server as plain HTTP requests.
 */
package com.cyvaza.activity.square;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.more.WebActivity;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.activity.square.map.FriendsOnMap;
import com.cyvaza.activity.square.missedencounters.MissedEncounters;
import com.cyvaza.activity.square.neighbors.Neighbors;
import com.cyvaza.activity.square.visitors.Visitors;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The square against the server stand-in: the hub, people on the map, nearby people and greeting
 * them, missed encounters, visitors. The signed-in user is a man at 39.90, 116.40; Ann and Bea are
 * women near him, Cat a woman far away.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	/**
	 * The application whose shadow records every activity start, which next() reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	/**
	 * me is the signed-in account; the other three are made by woman() and differ only in nickname
	 * and position.
	 */
	private Store.User me, ann, bea, cat;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		me = AppTestSupport.signInMan(39.90, 116.40);
		UserInfo user = AppServices.getInstance().getConfigManager().getCurrentUser();
		// as UserInfo.load gives a stored user who has answered the greeting prompt
		user.isFirstLaunch = "false";
		user.ifSharedLocation = "true";
		// Puts the sign-in point into the location hub, so screens that read the hub see the user
		// at 39.90, 116.40 at once.
		Location here = new Location("network");
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		AppServices.getInstance().getLocationHub().setLocation(here);
		// Ann is 0.05° due north of the user, Bea farther off to the north-east, and Cat more than
		// eight degrees south, far from both.
		ann = woman("Ann", 39.95, 116.40);
		bea = woman("Bea", 39.85, 116.60);
		cat = woman("Cat", 31.20, 121.50);
	}

	@After
	public void tearDown() {
		// MainTab makes itself the handler of every thread's uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Adds a female account with the password "pw" to the store. The profile values give the age
	 * and height text that the neighbour and visitor rows are checked against.
	 */
	private Store.User woman(String nick, double lat, double lon) {
		Store.User u = server.store.addUser("pw");
		u.nickname = nick;
		u.profile.put("2", "f");
		u.profile.put("6", "1990");
		u.profile.put("112", "165");
		u.lat = lat;
		u.lon = lon;
		return u;
	}

	/**
	 * Takes the next recorded activity start and asserts it targets screen. Each call consumes one
	 * intent, so calls must follow the order of the starts.
	 */
	private Intent next(Class<?> screen) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " started", next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Row i of the list as its adapter binds it. */
	private static View row(ListView list, int i) {
		// A null convert view makes the adapter inflate a new row on each call, so what is read
		// reflects the adapter's data and not a view changed earlier.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Stops at the end of the list or at the first null item, so trailing rows without data
		// are left out. An adapter not yet set gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() && adapter.getItem(i) != null; i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private static AlertDialog alert(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		// Waits until the latest alert's message equals the resource text. String.valueOf turns a
		// missing message into text that simply fails the comparison instead of throwing.
		waitFor("the dialog \"" + text + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void toast(String text) {
		try {
			waitFor("the toast", () -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// Reports the latest toast that did appear, which makes a mismatch easy to read.
			throw new AssertionError("no toast \"" + text + "\", the last: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private int mailsTo(Store.User u) {
		int n = 0;
		// Iterates under the store's monitor, because server request threads can add mails while
		// the test reads.
		synchronized (server.store) {
			for (Store.Mail m : server.store.mails) {
				// Only mails from me to u count, so mail between the women is ignored.
				n += m.to.equals(u.uid) && m.from.equals(me.uid) ? 1 : 0;
			}
		}
		return n;
	}

	/** What another device sends: a request of that user to the stand-in. */
	private static void request(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + StubServer.HTTP_PORT + "/" + path).openStream()) {
			// Reading the whole body makes the call return only after the server has answered, so
			// the request has been handled before the test goes on.
			in.readAllBytes();
		}
	}

	private static void submit(Store.User u, double lat, double lon) throws Exception {
		// The position goes out as URL-encoded JSON, longitude first; for example, (39.9, 116.4)
		// is sent as {"lng":116.4,"lat":39.9} before encoding.
		request("loc/userGeoInfo.php?uid=" + u.uid + "&loc="
				+ URLEncoder.encode("{\"lng\":" + lon + ",\"lat\":" + lat + "}", "UTF-8"));
	}

	@Test
	public void hubListsItsRowsAndEachOpensItsScreen() {
		// The page extra 4 opens the tab that holds the square, which is then the tab's current
		// local activity.
		MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class).putExtra("page", 4))
				.setup().get();
		SquareActivity square = (SquareActivity) tab.getLocalActivityManager().getCurrentActivity();
		ListView list = square.findViewById(R.id.square_list);
		assertEquals(Arrays.asList("People on the map", "Nearby people", "Missed encounters", "Visitors", "Say hello", ""),
				column(list, R.id.title));
		// The sixth row, with an empty title, is disabled, so it cannot be picked.
		assertFalse(list.getAdapter().isEnabled(5));
		Class<?>[] screens = { FriendsOnMap.class, Neighbors.class, MissedEncounters.class, Visitors.class };
		// Drains the starts MainTab made while it was being set up, so next() sees only those
		// caused by the clicks below.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the tab's own starts
		}
		// Rows 0 to 3 open, in order, the screens in the array.
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, list.getAdapter().getItemId(i));
			next(screens[i]);
		}
		// the say-hello page: WebActivity with page flag 1
		list.performItemClick(null, 4, list.getAdapter().getItemId(4));
		Intent hello = shadowOf(app).getNextStartedActivity();
		assertEquals(1, hello.getFlags());
		// The intent is resolved through the package manager, which also covers an intent that
		// names no component, where next() would fail.
		assertEquals(WebActivity.class.getName(),
				app.getPackageManager().resolveActivity(hello, 0).activityInfo.name);
	}

	private FriendsOnMap openMap() {
		FriendsOnMap map = Robolectric.buildActivity(FriendsOnMap.class).setup().get();
		// Waits until the map view exists and carries two overlays; the pins are read from the
		// second one.
		waitFor("the pins", () -> map.findViewById(R.id.map) != null
				&& ((MapView) map.findViewById(R.id.map)).getOverlays().size() == 2);
		return map;
	}

	@Test
	public void mapShowsTheNearPeopleAndAPinOpensTheProfile() {
		FriendsOnMap map = openMap();
		MapView view = map.findViewById(R.id.map);
		ItemizedOverlay pins = (ItemizedOverlay) view.getOverlays().get(1);
		HashSet<String> uids = new HashSet<String>();
		for (int i = 0; i < pins.size(); i++) {
			uids.add(pins.getItem(i).getTitle());
		}
		// Pin titles hold uids: only Ann and Bea are pinned, and Cat is not.
		assertEquals(new HashSet<String>(Arrays.asList(ann.uid, bea.uid)), uids);

		// The order of the pins is not fixed, so Ann's pin is picked by its title.
		OverlayItem annPin = pins.getItem(pins.getItem(0).getTitle().equals(ann.uid) ? 0 : 1);
		Point p = view.getProjection().toPixels(annPin.getPoint(), null);
		long down = SystemClock.uptimeMillis();
		// A down and an up at the same spot, 50 ms apart, make a tap just above the projected
		// point of Ann's pin.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		assertEquals(ann.uid, next(ProfileActivity.class).getStringExtra("uid"));

		// the next group is past the last page
		map.findViewById(R.id.btn_next_group).performClick();
		toast(app.getString(R.string.no_data_record));
	}

	@Test
	public void greetingTheMapPageSendsEachAMailOncePerWeek() {
		FriendsOnMap map = openMap();
		// The first press greets everyone on the current page: Ann and Bea get a mail each, and
		// Cat, who is off the map, gets none.
		map.findViewById(R.id.btn_send_to_group).performClick();
		toast("Greeting sent to 2 people");
		assertEquals(1, mailsTo(ann));
		assertEquals(1, mailsTo(bea));
		assertEquals(0, mailsTo(cat));

		// A second press within the week is refused with a toast, and no further mail is stored.
		map.findViewById(R.id.btn_send_to_group).performClick();
		toast(app.getString(R.string.send_all_sent_recently));
		assertEquals(1, mailsTo(ann));
	}

	private ListView openNeighbors(Neighbors[] screen) {
		// The array lets the caller keep the activity while the list is returned.
		screen[0] = Robolectric.buildActivity(Neighbors.class).setup().get();
		ListView list = screen[0].findViewById(R.id.neighbors_list);
		// the list asks for the next page as it is drawn; the empty one ends it: 3 people, no footer
		waitFor("the neighbours", () -> {
			// Each poll advances the paused main looper by 20 ms, so posted work and short delays
			// run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return list.getAdapter().getCount() == 3;
		});
		return list;
	}

	@Test
	public void neighboursAreListedNearestFirst() {
		ListView list = openNeighbors(new Neighbors[1]);
		// Nearest first: Ann is about 5.6 km away, Bea about 18 km, and Cat roughly a thousand km.
		assertEquals(Arrays.asList("Ann", "Bea", "Cat"), column(list, R.id.search_result_cell_text0));
		// The age is computed from the current year, so the check holds in any year.
		int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
		assertTrue(text(row(list, 0), R.id.search_result_cell_text1).startsWith(age + " yrs / 165 cm"));
		// The 0.05° of latitude between the user and Ann is about 5.56 km, shown with one decimal.
		assertEquals("5.6 km", text(row(list, 0), R.id.search_result_cell_text3));
	}

	@Test
	public void greetingANeighbourIsFreeOrTakesAStampOrOpensTheSmsPayment() {
		Neighbors[] screen = new Neighbors[1];
		ListView list = openNeighbors(screen);
		// Ann: the send check asks, and "no stamp" sends free
		row(list, 0).findViewById(R.id.search_result_cell_match_button).performClick();
		// The stamp question is recognised by its is_notify_today view, not by its text.
		waitFor("the stamp question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.is_notify_today) != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button answers "no stamp", which sends the greeting at no cost.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		toast(app.getString(R.string.match_sent_success));
		assertEquals(1, mailsTo(ann));
		// Because row() binds a new view, the disabled button shows that the adapter's data
		// records Ann as greeted.
		assertFalse(row(list, 0).findViewById(R.id.search_result_cell_match_button).isEnabled());

		// Bea with a stamp: no stamps yet opens the SMS payment, and nothing is sent
		row(list, 1).findViewById(R.id.search_result_cell_match_button).performClick();
		// The same dialog object is shown again, so the test waits for it to be showing, not for a
		// new one.
		waitFor("the stamp question", () -> ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Any shown dialog that is an SmsPayDialog counts as the payment screen.
		waitFor("the SMS payment", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SmsPayDialog));
		assertEquals(0, mailsTo(bea));

		// once stamps are bought, one goes with the greeting
		me.stamps = 2;
		// The stamps were set directly on the server's user, and the retry goes through the same
		// question.
		row(list, 1).findViewById(R.id.search_result_cell_match_button).performClick();
		waitFor("the stamp question", () -> ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the greeting to Bea", () -> mailsTo(bea) == 1);
		// Exactly one of the two stamps is spent.
		assertEquals(1, me.stamps);
	}

	@Test
	public void greetingTheFirstNeighboursAtOnceSkipsThoseAlreadyGreeted() {
		Neighbors[] screen = new Neighbors[1];
		ListView list = openNeighbors(screen);
		screen[0].findViewById(R.id.search_send_all_msg).performClick();
		// Confirms the send-all question through its positive button.
		alert(R.string.if_send_match_to_13_people).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test waits for a mail first so that the toast check does not race the sends.
		waitFor("the greetings", () -> mailsTo(ann) + mailsTo(bea) + mailsTo(cat) > 0);
		toast(app.getString(R.string.match_sent_success));
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(mailsTo(ann), mailsTo(bea), mailsTo(cat)));

		// the list is read again; everyone there was greeted already
		openNeighbors(screen);
		// The toast count is taken before pressing, so any new toast marks the answer, whatever
		// its text.
		int toasts = ShadowToast.shownToastCount();
		screen[0].findViewById(R.id.search_send_all_msg).performClick();
		alert(R.string.if_send_match_to_13_people).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		// No repeat mail goes to anyone greeted already.
		assertEquals(1, mailsTo(ann));
	}

	@Test
	public void missedEncountersListThoseWhoCameNearMostOftenFirst() throws Exception {
		// The user reports two spots about 0.09° apart. Ann comes near the first only, Bea near
		// both, and Cat near neither.
		submit(me, 39.900, 116.400);
		submit(me, 39.990, 116.500);
		submit(ann, 39.901, 116.401);
		submit(bea, 39.902, 116.399);
		submit(bea, 39.991, 116.501);
		submit(cat, 31.200, 121.500);
		MissedEncounters screen = Robolectric.buildActivity(MissedEncounters.class).setup().get();
		ListView list = screen.findViewById(R.id.missed_encounters_list);
		// A set adapter means the encounters have loaded.
		waitFor("the encounters", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Bea", "Ann"), column(list, R.id.location_cell_text0));
		// Counts of encounters, highest first: Bea 2, Ann 1.
		assertEquals(Arrays.asList("2", "1"), column(list, R.id.location_cell_text5));

		// Position 1, with id 1, is Ann's row.
		list.performItemClick(null, 1, 1);
		assertEquals(ann.uid, next(ProfileActivity.class).getStringExtra("uid"));

		screen.findViewById(R.id.btn_send_to_all).performClick();
		alert(R.string.if_send_match_to_all_encounters).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("Greeting sent to 2 people");
		// Send-to-all reaches both people met and leaves out Cat.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(mailsTo(ann), mailsTo(bea), mailsTo(cat)));
	}

	@Test
	public void missedEncountersWithNobodyNearSaySo() throws Exception {
		// Cat's report is the only one besides the user's, and it is far away, so the list is
		// empty.
		submit(me, 39.900, 116.400);
		submit(cat, 31.200, 121.500);
		Robolectric.buildActivity(MissedEncounters.class).setup();
		toast(app.getString(R.string.no_missed_encounters));
	}

	@Test
	public void visitorsShowWhoViewedMyProfileNewestFirst() throws Exception {
		synchronized (server.store) {
			// Bea's visit is dated one hour back (3,600,000 ms), so it is older than Ann's.
			server.store.visits.add(new Store.Visit(bea.uid, me.uid, System.currentTimeMillis() - 3600000));
		}
		// Ann opens my profile on her phone
		request("uic/infoquery.php?uid=" + ann.uid + "&q_uid=" + me.uid + "&popup=1&userinfotypes=[2,3]&token="
				+ server.store.signIn(ann));
		Visitors screen = Robolectric.buildActivity(Visitors.class).setup().get();
		ListView list = screen.findViewById(R.id.visitors_list);
		waitFor("the visitors", () -> list.getAdapter() != null);
		// Ann's visit, made just now, comes before Bea's older one.
		assertEquals(Arrays.asList("Ann", "Bea"), column(list, R.id.visitor_nickname));
		int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1990;
		assertTrue(text(row(list, 0), R.id.visitor_age_height_loc).startsWith(age + " yrs / 165 cm"));
	}

	@Test
	public void guestsAreSentToSignInForVisitors() {
		// With no current user the app treats the session as a guest.
		AppServices.getInstance().getConfigManager().setCurrentUser(null);
		Activity visitors = Robolectric.buildActivity(Visitors.class).setup().get();
		next(Login.class);
		// Visitors finishes itself after sending the guest to sign in.
		assertTrue(visitors.isFinishing());
	}
}
