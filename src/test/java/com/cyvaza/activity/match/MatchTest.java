/*
 * Tests the match screen inside MainTab, the profile screen and its photo gallery. The signed-in
 * man is at 39.90, 116.40, with two female candidates on the same longitude to the north: the
 * nearer at 39.91, the other at 39.95. Each test builds fresh services, so setUp points
 * MatchHelper's static fields at them. Helpers send synthetic multi-finger touch events for flings
 * and pinches, walk the two confirm dialogs of a greeting, and find open dialogs by a view they
 * contain. Stamps on the Store's users decide whether a greeting with a stamp goes through or
 * opens the SmsPayDialog.
 */
package com.cyvaza.activity.match;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.mail.MailSendActivity;
import com.cyvaza.activity.more.MyProfilePhotoActivity;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The match screen, the profile and its photos, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private Store.User me, ann, bea;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		// The user's own photo keeps the match page from prompting for an upload;
		// noOwnPhotoPromptsAnUpload clears it to get that prompt.
		me = AppTestSupport.signInMan(39.90, 116.40);
		me.photos.add(new Store.Photo(server.store.nextId(), png(Color.GRAY), false));
		// the class keeps the services it found first; a test builds them afresh
		MatchHelper.currentUser = AppServices.getInstance().getConfigManager();
		MatchHelper.locationService = AppServices.getInstance().getLocationHub();
		// A hundredth of a degree of latitude north is about 1.11 km, the distance the match and
		// profile screens show for the first candidate; the second, at 0.05 degree, is about 5.6
		// km away.
		ann = candidate("Ann", 39.91);
		bea = candidate("Bea", 39.95);
	}

	@After
	public void tearDown() {
		// MainTab makes itself the handler of every thread's uncaught exceptions
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	private Store.User candidate(String nick, double lat) throws Exception {
		// Each candidate is on the user's longitude, so the distance comes from latitude alone,
		// and each gets one red photo constructed with true.
		Store.User u = server.store.addUser("pw");
		u.nickname = nick;
		u.profile.put("2", "f");
		u.lat = lat;
		u.lon = 116.40;
		u.photos.add(new Store.Photo(server.store.nextId(), png(Color.RED), true));
		return u;
	}

	private static byte[] png(int color) {
		// Solid-colour 300 by 400 PNGs, so each user's photo differs only in colour.
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The match page, as MainTab opens it for a signed-in user, once its first photo shows (null: at once). */
	private MatchActivity openMatch(String firstNick) {
		// Built as the signed-in user's tab, which opens on the match page as its current child
		// activity.
		MainTab tab = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class)).setup().get();
		MatchActivity match = (MatchActivity) tab.getLocalActivityManager().getCurrentActivity();
		// A null nickname skips the wait, for a page expected to show no candidate.
		waitFor("the first candidate", () -> firstNick == null || firstNick.equals(text(match, R.id.match_textView_info_0)));
		return match;
	}

	/** "Say hello" on the match page, through the first-time prompt, then the confirm's button. */
	private static void sayHello(MatchActivity match, int confirmButton) {
		// The first dialog holds is_notify_this_login, and its negative button leads to the dialog
		// holding is_notify_today. There, negative sends a greeting without a stamp and positive
		// uses one, as the greeting tests show.
		match.findViewById(R.id.match_button_ok).performClick();
		click(dialogWith(R.id.is_notify_this_login), DialogInterface.BUTTON_NEGATIVE);
		click(dialogWith(R.id.is_notify_today), confirmButton);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The condition is already true. The call is there for whatever waitFor does before its
		// first check, not for the condition.
		waitFor("the dialog's work", () -> true);
	}

	/** The open dialog holding this view, once there is one. */
	private static AlertDialog dialogWith(int viewId) {
		// Scans every dialog shown so far and keeps the last one still showing that contains the
		// view; dismissed dialogs are passed over.
		AlertDialog[] found = new AlertDialog[1];
		waitFor("dialog with " + viewId, () -> {
			for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
				found[0] = d.isShowing() && d.findViewById(viewId) != null ? (AlertDialog) d : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent started(Activity from, Class<?> type) {
		// There is no waiting: the start must already have happened, and if none did, getComponent
		// is called on null and throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void touch(View v, long down, int action, float... xy) {
		// xy holds x,y pairs, one per pointer, so an odd trailing value is ignored. Pointer ids
		// are 0 to n-1, matching the pointer index 1 shifted into the pointer-down and pointer-up
		// actions in the pinch test.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// down is the gesture's start time, shared by all its events, while the event time is now.
		// The sleep gives each later event a later time than the one before.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1,
				0, 0, 0, 0));
		SystemClock.sleep(10);
	}

	private static void fling(View v, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		// A three-event swipe along y 200: down, the midpoint, then up.
		touch(v, down, MotionEvent.ACTION_DOWN, fromX, 200);
		touch(v, down, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200);
		touch(v, down, MotionEvent.ACTION_UP, toX, 200);
		waitFor("the fling", () -> true);
	}

	private ProfileActivity openProfile(Intent intent, String nick) {
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		waitFor("the profile", () -> text(profile, R.id.profile_activity_title).startsWith(nick));
		return profile;
	}

	@Test
	public void candidatesOneAtATimeNextFlingAndOneStepBack() {
		MatchActivity match = openMatch("Ann");
		// A 0.01 degree latitude gap at about 111 km per degree gives 1.11 km, formatted through
		// the same string resource.
		assertEquals(app.getString(R.string.distance_kilometers, 1.11), text(match, R.id.match_textView_info_2));
		View photo = match.findViewById(R.id.match_portrait_image);
		// The spinner is hidden once the first candidate shows.
		assertEquals(View.GONE, match.findViewById(R.id.sendLuck_progressbar).getVisibility());

		match.findViewById(R.id.match_button_next).performClick();
		waitFor("the next candidate", () -> "Bea".equals(text(match, R.id.match_textView_info_0)));
		// rightward, longer than a quarter of the screen width, shorter than a quarter of its height
		android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// (w + h) / 8 is the mean of a quarter of the width and a quarter of the height, so it
		// falls between them when the height exceeds the width. For example, 320 by 480 gives 100,
		// between 80 and 120.
		fling(photo, 20, 20 + (dm.widthPixels + dm.heightPixels) / 8f);
		assertEquals("Ann", text(match, R.id.match_textView_info_0));
		// A second rightward fling from the first candidate goes nowhere, since only one step back
		// is kept.
		fling(photo, 20, 300);
		assertEquals("one step back only", "Ann", text(match, R.id.match_textView_info_0));
		// A leftward fling goes forward again.
		fling(photo, 300, 20);
		waitFor("the fling onward", () -> "Bea".equals(text(match, R.id.match_textView_info_0)));
	}

	@Test
	public void aPhotoThatNeverDecodesIsFetchedOnceMoreThenSkipped() throws Exception {
		candidate("Cid", 39.97);
		MatchActivity match = openMatch("Ann");
		String broken = bea.photos.get(0).url();
		// With three candidates, the test waits until all three photo URLs have been loaded ahead.
		waitFor("the photos fetched ahead", () -> match.loadedUrls.size() == 3);
		AtomicInteger fetched = new AtomicInteger();
		// as on a phone, bytes that are no image decode to nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// From here on the server returns the real bytes for every photo except the second
		// candidate's, which gets text that cannot decode. The counter records how often that
		// photo is asked for.
		server.on("photo/show.php", req -> {
			Store.Photo p = server.store.photo(req.param("pid"));
			return p != bea.photos.get(0) ? p.data : ("not an image " + fetched.incrementAndGet()).getBytes();
		});
		// the cached copy gone, the photo on screen is fetched again
		AppServices.getInstance().getDataStore().remove(broken);
		// Moving on needs the second candidate's photo. It is fetched and fails, fetched once more
		// and fails, and the screen skips to the third candidate, so the count is 2.
		match.findViewById(R.id.match_button_next).performClick();
		waitFor("the candidate after", () -> "Cid".equals(text(match, R.id.match_textView_info_0)));
		assertEquals(2, fetched.get());
	}

	@Test
	public void backWhileThePageAfterTheLastIsAskedForThenSayHelloGreetsTheOneShown() throws Exception {
		// With the second candidate left without a photo, a tap past the first is what asks for
		// another page in this test.
		bea.photos.clear();
		MatchActivity match = openMatch("Ann");
		View spinner = match.findViewById(R.id.sendLuck_progressbar);
		// Holding the Store's lock keeps the server from answering the page request until the
		// block ends. That way BACK can be pressed while the spinner still shows, and the third
		// candidate is in the store before the answer.
		synchronized (server.store) {
			// past the last candidate a page is asked for; the stand-in answers it once Cid is in
			match.findViewById(R.id.match_button_next).performClick();
			assertEquals(View.VISIBLE, spinner.getVisibility());
			// BACK is sent to the parent MainTab, which hides the spinner and leaves the first
			// candidate on screen.
			match.getParent().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			candidate("Cid", 39.93);
		}
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("Ann", text(match, R.id.match_textView_info_0));
		sayHello(match, DialogInterface.BUTTON_NEGATIVE);
		waitFor("the result", () -> app.getString(R.string.match_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		// The greeting goes to the candidate shown, not to one from the page still being fetched.
		assertEquals(ann.uid, server.store.mails.get(0).to);

		match.findViewById(R.id.match_button_next).performClick();
		// The page was answered once the lock was released, so next now shows the third candidate
		// with no spinner.
		waitFor("the candidate the page brought", () -> "Cid".equals(text(match, R.id.match_textView_info_0)));
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void sayHelloOnTheScreenAFailedLoadLeftEmptyLoadsTheCandidates() throws Exception {
		// With the server stopped, the first load fails and leaves the page with no candidate.
		// After the restart, the OK button loads the candidates instead of greeting.
		StubServer.stop();
		MatchActivity match = openMatch(null);
		View spinner = match.findViewById(R.id.sendLuck_progressbar);
		waitFor("the failed load", () -> spinner.getVisibility() == View.GONE);
		StubServer.start();
		match.findViewById(R.id.match_button_ok).performClick();
		waitFor("the retry", () -> "Ann".equals(text(match, R.id.match_textView_info_0)));
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void pinchZoomsAndATapOnThePhotoOpensTheProfile() {
		MatchActivity match = openMatch("Ann");
		View photo = match.findViewById(R.id.match_portrait_image);
		long down = SystemClock.uptimeMillis();
		touch(photo, down, MotionEvent.ACTION_DOWN, 200, 200);
		// The second finger goes down at 300, 100 px from the first, with pointer index 1 shifted
		// into the action.
		touch(photo, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200,
				300, 200);
		// only the left finger moves, leftward
		touch(photo, down, MotionEvent.ACTION_MOVE, 80, 200, 300, 200);
		touch(photo, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 200,
				300, 200);
		touch(photo, down, MotionEvent.ACTION_UP, 80, 200);
		// The left finger moved from 200 to 80, stretching the gap from 100 to 220 px, a 2.2 times
		// spread, so the image scale is expected to pass 1.5.
		float[] m = new float[9];
		((android.widget.ImageView) photo).getImageMatrix().getValues(m);
		assertTrue("zoomed in: " + m[Matrix.MSCALE_X], m[Matrix.MSCALE_X] > 1.5f);

		down = SystemClock.uptimeMillis();
		// A tap without movement opens, through the parent tab, the profile of the candidate
		// shown, with the match screen as source.
		touch(photo, down, MotionEvent.ACTION_DOWN, 150, 200);
		touch(photo, down, MotionEvent.ACTION_UP, 150, 200);
		Intent intent = started(match.getParent(), ProfileActivity.class);
		assertEquals(ann.uid, intent.getStringExtra("uid"));
		assertEquals("f", intent.getStringExtra("sex"));
		assertEquals(SourceType.MATCH, intent.getIntExtra("src", 0));
	}

	@Test
	public void greetingSentFromTheMatchScreen() {
		MatchActivity match = openMatch("Ann");
		// Negative in the second dialog sends a free greeting. The stored mail runs from the user
		// to the first candidate with kind luck, no stamp is taken, and the button is disabled
		// afterwards.
		sayHello(match, DialogInterface.BUTTON_NEGATIVE);
		waitFor("the result", () -> app.getString(R.string.match_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(match.findViewById(R.id.match_button_ok).isEnabled());
		Store.Mail mail = server.store.mails.get(0);
		assertEquals(me.uid + ">" + ann.uid + " luck", mail.from + ">" + mail.to + " " + mail.kind);
		assertEquals(0, me.stamps);
	}

	@Test
	public void greetingWithAStampButNoneLeftOpensThePayDialogAndSendsNothing() {
		MatchActivity match = openMatch("Ann");
		// Positive asks for a stamp. With none left the pay dialog opens, no mail is stored and
		// the button stays enabled.
		sayHello(match, DialogInterface.BUTTON_POSITIVE);
		waitFor("the pay dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SmsPayDialog));
		assertTrue(server.store.mails.isEmpty());
		assertTrue(match.findViewById(R.id.match_button_ok).isEnabled());
	}

	@Test
	public void noOwnPhotoPromptsAnUpload() {
		me.photos.clear();
		MatchActivity match = openMatch("Ann");
		String msg = app.getString(R.string.match_none_photo_alert_msg);
		waitFor("the prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// The upload prompt's negative button starts the screen for the user's own photos.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		started(match.getParent(), MyProfilePhotoActivity.class);
	}

	@Test
	public void profileShowsWhatTheServerHolds() {
		// Profile entries as key/value pairs; the table further down gives the text each one is
		// expected to produce.
		String[][] fields = { { "4", "2" }, { "6", "1990" }, { "5", "1990-12-1" }, { "104", "30" }, { "112", "165" },
				{ "100", "11" }, { "114", "40" }, { "111", "1" }, { "147", "3" }, { "116", "2" }, { "121", "1" },
				{ "122", "1" }, { "231", "I like hiking." }, { "127", "25" }, { "128", "35" }, { "129", "170" },
				{ "135", "20" }, { "134", "1" }, { "131", "1" }, { "136", "1" }, { "158", "[1,3]" }, { "156", "30" },
				{ "182", "2" }, { "113", "1" }, { "181", "2" }, { "180", "1" }, { "120", "3" }, { "153", "52" },
				{ "179", "1" }, { "184", "3" }, { "145", "Acme" }, { "124", "1" }, { "117", "2" }, { "187", "2008" },
				{ "186", "2" }, { "103", "1" }, { "185", "2" }, { "102", "3" }, { "161", "[1,2]" }, { "163", "1" },
				{ "119", "20" }, { "74", "CN" }, { "123", "1" }, { "155", "2" }, { "154", "3" }, { "146", "2" },
				{ "152", "1" }, { "162", "3" }, { "171", "[2]" }, { "175", "My mother" }, { "176", "She taught me" },
				{ "160", "2" } };
		for (String[] f : fields) {
			ann.profile.put(f[0], f[1]);
		}
		// Signing the candidate in gives her a last-login time, so the last-login text stops
		// ending in the unknown string.
		server.store.signIn(ann);
		Intent intent = new Intent(app, ProfileActivity.class).putExtra("uid", ann.uid).putExtra("sex", "f");
		ProfileActivity p = openProfile(intent, "Ann");
		waitFor("the distance and last login", () -> !text(p, R.id.profile_text_info_2).isEmpty()
				&& !text(p, R.id.profile_text_info_2_2).endsWith(app.getString(R.string.unknow)));

		android.content.res.Resources res = app.getResources();
		// The expected age comes from the app's own helper, given the year 1990 and month 12 used
		// above.
		int age = com.cyvaza.util.StreamUtils.calculateAge(1990, 12);
		// Most expected texts come from the app's own string arrays, so they follow the resources
		// rather than fixed words. The ID is the uid plus 1000000; for example, uid "7" would show
		// "ID: 1000007".
		String[][] shown = { { "" + R.id.profile_text_info_0, age + " years | " + res.getStringArray(R.array.profile_marriage_array)[1]
						+ " | " + res.getStringArray(R.array.profile_education_array)[2] + " | 165 cm" },
				{ "" + R.id.profile_text_info_2, app.getString(R.string.distance_kilometers, 1.11) },
				{ "" + R.id.profile_text_info_4, res.getStringArray(R.array.profile_nation_array)[1] + "|"
						+ res.getStringArray(R.array.profile_zodiac_array)[2] + "|"
						+ res.getStringArray(R.array.profile_income_array)[3] + "|"
						+ res.getStringArray(R.array.profile_bloodtype_array)[2] },
				{ "" + R.id.profile_text_info_5, "Home: " + res.getStringArray(R.array.profile_house_array)[1] },
				{ "" + R.id.profile_text_info_6, "Car: " + res.getStringArray(R.array.profile_auto_array)[1] },
				{ "" + R.id.profile_text_info_8, "I like hiking." }, { "" + R.id.profile_text_info_10, "Age: 25-35" },
				{ "" + R.id.profile_text_info_11, "Height: 170 cm or taller" },
				{ "" + R.id.profile_text_info_12, "Education: " + res.getStringArray(R.array.search_condition_education)[2] },
				{ "" + R.id.profile_text_info_13, "Verified: " + res.getStringArray(R.array.profile_certified_array)[1] },
				{ "" + R.id.profile_text_info_14, "Marital status: " + res.getStringArray(R.array.search_condition_marriage)[1] },
				{ "" + R.id.profile_text_info_15, "Photo: " + res.getStringArray(R.array.profile_avatar_array)[1] },
				{ "" + R.id.profile_text_info_17, "ID: " + (Integer.parseInt(ann.uid) + 1000000) },
				{ "" + R.id.profile_text_info_18_0, "Gentle,Independent" }, { "" + R.id.profile_text_info_20_0, "Pretty" },
				{ "" + R.id.profile_text_info_21_0, "Round" }, { "" + R.id.profile_text_info_22_0, "Eyes" },
				{ "" + R.id.profile_text_info_23_0, "Brown" }, { "" + R.id.profile_text_info_24_0, "Slim" },
				{ "" + R.id.profile_text_info_25_0, "Long" }, { "" + R.id.profile_text_info_26_0, "52kg" },
				{ "" + R.id.profile_text_info_27_0, "Black" }, { "" + R.id.profile_text_info_29_0, "Private" },
				{ "" + R.id.profile_text_info_30_0, "Acme" }, { "" + R.id.profile_text_info_31_0, "IT" },
				{ "" + R.id.profile_text_info_32_0, "Self-employed" }, { "" + R.id.profile_text_info_33_0, "2008" },
				{ "" + R.id.profile_text_info_34_0, "Travel" }, { "" + R.id.profile_text_info_35_0, "Never" },
				{ "" + R.id.profile_text_info_36_0, "Socially" }, { "" + R.id.profile_text_info_37_0, "Romantic" },
				{ "" + R.id.profile_text_info_38_0, "Chinese,English" }, { "" + R.id.profile_text_info_39_0, "Yes" },
				{ "" + R.id.profile_text_info_40_0, "Salary and bonus" }, { "" + R.id.profile_text_info_44_0, "Engineering" },
				{ "" + R.id.profile_text_info_45_0, "Night owl" }, { "" + R.id.profile_text_info_46_0, "Weekly" },
				{ "" + R.id.profile_text_info_47_0, "Eldest" }, { "" + R.id.profile_text_info_48_0, "None" },
				{ "" + R.id.profile_text_info_49_0, "Not sure" }, { "" + R.id.profile_text_info_50_0, "Music" },
				{ "" + R.id.profile_text_info_51_0, "My mother" }, { "" + R.id.profile_text_info_52_0, "She taught me" },
				{ "" + R.id.profile_text_info_53_0, "Tsinghua University" } };
		for (String[] s : shown) {
			assertEquals(s[1], text(p, Integer.parseInt(s[0])));
		}
		assertTrue(text(p, R.id.profile_text_info_1).startsWith(
				com.cyvaza.util.LocationLookup.getWorkLocationName(app, com.cyvaza.util.LocationLookup.findWorkCodeIndex(app, "11"))));
		assertTrue(text(p, R.id.profile_text_info_2_2).startsWith(app.getString(R.string.profile_text_info_2_3)));
		// Opening a profile records a visit from the viewer to the profile's user.
		assertEquals("the view is recorded", me.uid + ">" + ann.uid,
				server.store.visits.get(0).viewer + ">" + server.store.visits.get(0).viewed);
	}

	@Test
	public void profileMailRecommendRefreshAndTheGuestPrompt() {
		Intent intent = new Intent(app, ProfileActivity.class).putExtra("uid", ann.uid).putExtra("sex", "f");
		ProfileActivity p = openProfile(intent, "Ann");
		// Ann never signed in: the last login shows no time
		waitFor("the last login", () -> app.getString(R.string.profile_text_info_2_2).equals(text(p, R.id.profile_text_info_2_2)));
		p.findViewById(R.id.profile_button_mail).performClick();
		// The mail button starts the send screen addressed to the profile's user.
		assertEquals(ann.uid, started(p, MailSendActivity.class).getStringExtra("to_id"));

		p.findViewById(R.id.profile_button_recommend).performClick();
		dialogWith(R.id.btn_recommend_by_email).findViewById(R.id.btn_recommend_by_email).performClick();
		// Recommending by email from the profile fires a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(p).getNextStartedActivity().getAction());

		ann.nickname = "Annie";
		// The menu refresh reloads from the server, picking up the nickname changed there.
		p.onOptionsItemSelected(new RoboMenuItem(R.id.item_match_refresh));
		waitFor("the refreshed profile", () -> text(p, R.id.profile_activity_title).startsWith("Annie"));

		// Without a current user, the profile's greeting button shows the not-signed-in warning,
		// whose positive button starts Login.
		AppServices.getInstance().getConfigManager().setCurrentUser(null);
		ProfileActivity guest = openProfile(intent, "Annie");
		guest.findViewById(R.id.profile_button_match_ok).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.error_unlogin_warning), shadowOf(prompt).getMessage().toString());
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		started(guest, Login.class);
	}

	@Test
	public void photosFullScreenAndAGreetingWithAStamp() {
		ann.photos.add(new Store.Photo(server.store.nextId(), png(Color.GREEN), false));
		ann.photos.add(new Store.Photo(server.store.nextId(), png(Color.BLUE), false));
		me.stamps = 1;
		ProfileActivity p = openProfile(new Intent(app, ProfileActivity.class).putExtra("uid", ann.uid).putExtra("sex", "f"),
				"Ann");
		Gallery thumbs = (Gallery) p.findViewById(R.id.profile_gallery);
		waitFor("the photo list", () -> thumbs.getVisibility() == View.VISIBLE);
		// The candidate already has the photo from candidate(), so the gallery shows two entries
		// though the user now holds three photos.
		assertEquals(2, thumbs.getAdapter().getCount());
		// Tapping position 1 opens the full-screen gallery with selected_index 1.
		thumbs.performItemClick(null, 1, 1);
		Intent intent = started(p, ProfilePhotoGalleryActivity.class);
		assertEquals(1, intent.getIntExtra("selected_index", -1));

		ProfilePhotoGalleryActivity g = Robolectric.buildActivity(ProfilePhotoGalleryActivity.class, intent).setup().get();
		g.findViewById(R.id.profile_photo_gallery_recommendbar).performClick();
		// Recommending by SMS starts the contact picker.
		dialogWith(R.id.btn_recommend_by_sms).findViewById(R.id.btn_recommend_by_sms).performClick();
		started(g, com.cyvaza.activity.ContactPicker.class);

		g.findViewById(R.id.profile_photo_gallery_send_matchbar).performClick();
		// The gallery's greeting goes through the same two dialogs. Positive spends the one stamp
		// set above, sends to the candidate and disables the send bar.
		click(dialogWith(R.id.is_notify_this_login), DialogInterface.BUTTON_NEGATIVE);
		click(dialogWith(R.id.is_notify_today), DialogInterface.BUTTON_POSITIVE);
		waitFor("the result", () -> app.getString(R.string.match_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(g.findViewById(R.id.profile_photo_gallery_send_matchbar).isEnabled());
		assertEquals("the stamp is spent", 0, me.stamps);
		assertEquals(ann.uid, server.store.mails.get(0).to);
	}
}
