/*
 * Drives the people-search page of MainTab under Robolectric against a StubServer whose store each
 * test seeds with members. setUp starts the app's services and renders a tiny PNG, which becomes
 * every seeded member's avatar. Helpers open MainTab on the search page and wait until a list's
 * adapter has loaded and has no request in flight. They then draw its rows so the row text can be
 * checked. The tests follow greeting flows for guests and signed-in users, the condition, by-id
 * and by-nickname screens, and saved conditions, checking dialogs, toasts and the mails left in
 * the store. Server answers arrive asynchronously, so checks poll with AppTestSupport.waitFor
 * while the main looper is idled.
 */
package com.cyvaza.activity.search;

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
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.XmlUserStore;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;
import com.cyvaza.util.OptionLookup;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** People search, from the search tab of MainTab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchPeopleTest {
	/**
	 * Robolectric's application, used to build intents, read string resources and inspect the
	 * activities the screens start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced in each setUp; tests seed members into its store and read mails back from it.
	 */
	private StubServer server;
	private byte[] png;
	/**
	 * Set by each openSearch, so a later openSearch replaces it; the sign-in test keeps it to hand
	 * a new intent to the same running MainTab.
	 */
	private ActivityController<MainTab> shell;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServices();
		// A 4x4 bitmap compressed as PNG gives small but valid image bytes; PNG is lossless, so
		// the quality argument has no effect.
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		png = out.toByteArray();
	}

	/** A member with an avatar, in Beijing (11), bachelor (50), income code 40. */
	private Store.User person(String sex, String nick, int age, int height) {
		// Every seeded member shares this password; only the nickname, profile and photo set them
		// apart.
		Store.User u = server.store.addUser("pw1234");
		u.nickname = nick;
		// Age is stored as a birth year (current year minus age), so person(..., 25, ...) stores
		// this year minus 25 and the row reads "25 yrs"; height goes in as given, e.g. "165 cm".
		String[][] profile = { { "2", sex }, { "3", nick }, { "4", "1" }, { "5", "1990-1-1" },
				{ "6", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age) }, { "100", "11" },
				{ "101", "0" }, { "104", "50" }, { "112", String.valueOf(height) }, { "114", "40" } };
		for (String[] p : profile) {
			u.profile.put(p[0], p[1]);
		}
		// One photo per member, with a fresh id from the store and the shared PNG bytes.
		u.photos.add(new Store.Photo(server.store.nextId(), png, true));
		return u;
	}

	private Store.User signIn() {
		Store.User me = AppTestSupport.signIn();
		// "m" is the same sex code that person() takes for men.
		me.profile.put("2", "m");
		AppServices.getInstance().getConfigManager().setLastLogin(me.uid); // as sign-in does
		AppTestSupport.me().ifSharedLocation = "true"; // as sign-in does
		return me;
	}

	/**
	 * After an already-met waitFor, advances the main looper clock 100 ms so delayed posts such as
	 * dialogs and toasts run before the next check.
	 */
	private static void settle() {
		waitFor("the screen", () -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private SearchPeople openSearch() {
		// Extra "page" 3 opens MainTab on its search page; SearchPeople is the activity that
		// MainTab's LocalActivityManager is then showing.
		shell = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class).putExtra("page", 3)).setup();
		return (SearchPeople) shell.get().getLocalActivityManager().getCurrentActivity();
	}

	private static SearchTab tab(SearchPeople people, int no) {
		// Tab numbers as the tests use them: 0 the default list, 1 newly registered, 2 by
		// distance, 3 nickname results.
		return (SearchTab) people.tabs.get(no);
	}

	/** Waits until list no holds n people, then draws their rows (drawn rows near the end ask for more). */
	private static List<View> rows(SearchPeople people, int no, int n) {
		SearchTab tab = tab(people, no);
		try {
			// Each poll idles the looper 20 ms so adapter callbacks are delivered; the wait ends
			// only once at least n items are loaded and no request is pending.
			waitFor(n + " people in list " + no, () -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return tab.adapter.copyItems().size() >= n && tab.adapter.pendingRequest == null;
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", has " + tab.adapter.copyItems().size());
		}
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < n; i++) {
			// getView on the last rows is what asks for the next page, so rows are drawn only
			// after the list settled, and quiet() then waits out any request the drawing set off.
			rows.add(tab.adapter.getView(i, null, tab.listView));
		}
		quiet(tab);
		return rows;
	}

	/** Waits until the list's request (if any) has been answered and handled. */
	private static void quiet(SearchTab tab) {
		// A pending request is cleared only once it is answered; the short real-time pause and
		// settle let the handling of that answer reach the main thread.
		waitFor("the list's request", () -> tab.adapter.pendingRequest == null);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	/** The stamp question (dialog 2) once it is up. */
	private static AlertDialog stampQuestion() {
		waitFor("the stamp question", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The latest dialog may be a different one; the stamp question is the one that
			// contains the is_notify_today view.
			return d != null && d.isShowing() && d.findViewById(R.id.is_notify_today) != null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static AlertDialog alert() {
		// Settles first so a dialog raised by a click just made is already showing.
		settle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle();
	}

	private List<Store.Mail> mailsTo(Store.User u) {
		List<Store.Mail> to = new ArrayList<Store.Mail>();
		for (Store.Mail m : server.store.mails) {
			// Only mails of kind "luck" count here; mails of other kinds to the same user are
			// ignored.
			if (m.to.equals(u.uid) && "luck".equals(m.kind)) {
				to.add(m);
			}
		}
		return to;
	}

	/** The condition screen (SearchConditionTab) that the filter button opens. */
	private SearchConditionTab openConditions(SearchPeople people) {
		people.findViewById(R.id.search_set_condition_button).performClick();
		// The filter button only starts an intent; the test builds SearchConditionTab from that
		// intent itself and checks it targets that class.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchConditionTab.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchConditionTab.class, intent).setup().get();
	}

	/** What the finished condition screen hands back, delivered to the list screen. */
	private static void returnResult(SearchConditionTab conditions, SearchPeople people) {
		// The condition screen must have finished; its result code and intent are then passed by
		// hand to the list screen, with request code 0.
		assertTrue(conditions.isFinishing());
		people.onActivityResult(0, shadowOf(conditions).getResultCode(), shadowOf(conditions).getResultIntent());
	}

	@Test
	public void guestBrowsesPagedListsAndIsAskedToLogInToGreet() {
		// 23 members are seeded, but the lists below expect 21: Lily and P0 to P19. Lily's service
		// 40 shows as the diamond label.
		Store.User lily = person("f", "Lily", 25, 165);
		lily.services.add(40);
		person("f", "Ann", 40, 165);
		person("m", "Bob", 25, 175);
		for (int i = 0; i < 20; i++) {
			person("f", "P" + i, 30, 170);
		}
		SearchPeople people = openSearch();
		// drawing the last rows of page 1 fetched page 2
		List<View> rows = rows(people, 0, 20);
		View row = rows.get(0);
		assertEquals("Lily", text(row, R.id.search_result_cell_text0));
		assertTrue(text(row, R.id.search_result_cell_text1), text(row, R.id.search_result_cell_text1).startsWith("25 yrs / 165 cm\nBeijing"));
		assertEquals("Bachelor|10000-20000", text(row, R.id.search_result_cell_text2));
		assertEquals(app.getString(R.string.user_service_type_diamond), text(row, R.id.search_result_cell_service_type));

		// page 2 has one, page 3 (fetched on drawing its last row) none: the list ends
		rows(people, 0, 21);
		// hasMore turns false only after an empty page comes back, and that same answer shows the
		// no-more toast.
		waitFor("the end of the list", () -> !tab(people, 0).adapter.hasMore);
		assertEquals(21, tab(people, 0).adapter.copyItems().size());
		assertEquals(app.getString(R.string.no_more_searched_people), ShadowToast.getTextOfLatestToast());

		// newly registered: newest first
		people.findViewById(R.id.btn_search_by_new_register).performClick();
		// P19 was added last, so it heads the newest-first list and Lily falls to position 20.
		assertEquals("P19", text(rows(people, 1, 20).get(0), R.id.search_result_cell_text0));
		assertEquals("Lily", text(tab(people, 1).adapter.getView(20, null, tab(people, 1).listView),
				R.id.search_result_cell_text0));

		// The row drawn earlier is still wired to its screen; as a guest, its greet button raises
		// the not-logged-in warning instead of greeting.
		rows.get(0).findViewById(R.id.search_result_cell_match_button).performClick();
		assertEquals(app.getString(R.string.error_unlogin_warning_title), shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void greetingWithoutStampsReachesThePayPromptThenGoesFreeOrPaid() {
		// Signed in with no stamps: the first greeting with a stamp ends at the pay prompt and
		// sends nothing.
		Store.User me = signIn();
		Store.User lily = person("f", "Lily", 25, 165);
		Store.User mia = person("f", "Mia", 27, 168);
		SearchPeople people = openSearch();
		List<View> rows = rows(people, 0, 2);

		AlertDialog confirm = greetWithAStampUnpaid(people, rows.get(0));
		assertTrue(mailsTo(lily).isEmpty());
		people.payDialog.dismiss();

		// the free greeting (the screen's dialogs are kept: the same stamp question comes back)
		rows.get(0).findViewById(R.id.search_result_cell_match_button).performClick();
		waitFor("the stamp question", confirm::isShowing);
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		waitFor("the greeting", () -> app.getString(R.string.match_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, mailsTo(lily).size());
		// After a free greeting the member is flagged as already greeted, so a freshly drawn row
		// disables the greet button.
		assertFalse(tab(people, 0).adapter.getUser(0).matchEnabled);
		assertFalse(tab(people, 0).adapter.getView(0, null, tab(people, 0).listView)
				.findViewById(R.id.search_result_cell_match_button).isEnabled());

		// a stamp credited: the paid greeting uses it
		greetPaid(me, rows.get(1), confirm, mia);
	}

	/** First greeting of the session with a stamp, none held: the pay prompt; the stamp question is returned. */
	private static AlertDialog greetWithAStampUnpaid(SearchPeople people, View row) {
		row.findViewById(R.id.search_result_cell_match_button).performClick();
		// The session's first greeting shows an option dialog; its is_notify_this_login box is
		// ticked before the negative button, which leads on to the stamp question.
		AlertDialog notify = alert();
		((CheckBox) shadowOf(notify).getView().findViewById(R.id.is_notify_this_login)).setChecked(true);
		press(notify, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog confirm = stampQuestion();
		// Positive on the stamp question greets with a stamp; with none held, the screen's
		// payDialog appears and no mail is sent.
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitFor("the pay prompt", () -> people.payDialog.isShowing());
		return confirm;
	}

	/** A stamp credited: greeting with a stamp sends a paid greeting, which uses it. */
	private void greetPaid(Store.User me, View row, AlertDialog confirm, Store.User to) {
		// Credits one stamp straight into the store; the greeting must bring it back to 0.
		me.stamps = 1;
		row.findViewById(R.id.search_result_cell_match_button).performClick();
		// The same stamp question object comes back directly, without the first-greeting option
		// dialog of earlier in the session.
		waitFor("the stamp question", confirm::isShowing);
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitFor("the paid greeting", () -> mailsTo(to).size() == 1);
		assertEquals(0, me.stamps);
	}

	@Test
	public void guestSignsInFromTheLoginDialogAndGreetsWithAStamp() {
		Store.User una = person("f", "Una", 25, 165);
		// Not signed in here: a stored user with the shared test password, so Login can be driven
		// with this email.
		Store.User me = server.store.addUser(AppTestSupport.PASSWORD);
		me.email = "me@example.com";
		me.profile.put("2", "m");
		SearchPeople guest = openSearch();
		rows(guest, 0, 1).get(0).findViewById(R.id.search_result_cell_match_button).performClick();
		// Positive on the not-logged-in warning starts Login; the next started activity must be
		// that screen.
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Login.class.getName(), intent.getComponent().getClassName());
		AppTestSupport.logIn(intent, me.email);
		Intent[] main = new Intent[1];
		// The intent is kept in a one-element array because a lambda cannot assign a local
		// variable.
		waitFor("the tab screen", () -> (main[0] = shadowOf(app).getNextStartedActivity()) != null
				&& MainTab.class.getName().equals(main[0].getComponent().getClassName()));
		// the running tab screen gets the intent, then back on the search page
		shell.newIntent(main[0]);
		// After newIntent, the search tab is clicked again and the SearchPeople it shows is
		// fetched anew.
		shell.get().findViewById(R.id.tab_search).performClick();
		SearchPeople people = (SearchPeople) shell.get().getLocalActivityManager().getCurrentActivity();
		List<View> rows = rows(people, 0, 1);
		AlertDialog confirm = greetWithAStampUnpaid(people, rows.get(0));
		assertTrue(mailsTo(una).isEmpty());
		people.payDialog.dismiss();
		greetPaid(me, rows.get(0), confirm, una);
	}

	@Test
	public void greetingEveryoneCloseBy() {
		Store.User me = signIn();
		// The near members sit 0.01 degree of latitude apart from this point; "Nowhere" has no
		// location set, and no greeting to it is expected.
		me.lat = 39.90;
		me.lon = 116.40;
		List<Store.User> near = new ArrayList<Store.User>();
		for (int i = 0; i < 3; i++) {
			Store.User u = person("f", "Near" + i, 25, 165);
			u.lat = 39.90 + i * 0.01;
			u.lon = 116.40;
			near.add(u);
		}
		Store.User far = person("f", "Nowhere", 25, 165);
		SearchPeople people = openSearch();
		// Distance is list 2; only its result shows the send-to-all button, which is hidden again
		// once the greetings are sent.
		people.findViewById(R.id.btn_search_by_distance).performClick();
		assertEquals("Near0", text(rows(people, 2, 3).get(0), R.id.search_result_cell_text0));
		Button sendAll = (Button) people.findViewById(R.id.search_send_all_msg);
		assertEquals(View.VISIBLE, sendAll.getVisibility());

		sendAll.performClick();
		// Positive on the confirmation sends one greeting to each listed member.
		press(alert(), DialogInterface.BUTTON_POSITIVE);
		waitFor("the greetings", () -> app.getString(R.string.match_sent_success).equals(ShadowToast.getTextOfLatestToast()));
		for (Store.User u : near) {
			assertEquals(1, mailsTo(u).size());
		}
		assertTrue(mailsTo(far).isEmpty());
		assertEquals(View.GONE, sendAll.getVisibility());
	}

	@Test
	public void savedConditionsChangeWhatTheListReturns() {
		Store.User me = signIn();
		person("f", "Lily", 25, 165);
		person("f", "Mia", 31, 170);
		SearchPeople people = openSearch();
		rows(people, 0, 2);

		SearchConditionTab conditions = openConditions(people);
		SearchConditionActivity common = (SearchConditionActivity) conditions.getLocalActivityManager().getCurrentActivity();
		// what the age picker hands on: 28 to 35; a minimum over the maximum is refused
		common.onChange(0, "age", OptionLookup.getAgeMinIndex(common, "35"), OptionLookup.getAgeMaxIndex(common, "28"));
		// Minimum 35 over maximum 28 is refused with a toast and not applied.
		assertEquals(app.getString(R.string.mate_selection_age_range_error), ShadowToast.getTextOfLatestToast());
		// The range 28 to 35 keeps Mia (31) and drops Lily (25), so list 0 reloads with Mia alone.
		common.onChange(0, "age", OptionLookup.getAgeMinIndex(common, "28"), OptionLookup.getAgeMaxIndex(common, "35"));
		common.findViewById(R.id.search_condition_button_doSearch).performClick();
		returnResult(conditions, people);
		assertEquals("Mia", text(rows(people, 0, 1).get(0), R.id.search_result_cell_text0));

		// saved: the next start searches with them
		XmlUserStore store = new XmlUserStore();
		// A fresh XmlUserStore reads what the app saved for this user.
		store.init(app);
		assertEquals("28", store.getUser(me.uid).searchCondition.minAge);
		assertEquals("35", store.getUser(me.uid).searchCondition.maxAge);
		// A new MainTab replaces shell and searches straight away with the saved range.
		assertEquals("Mia", text(rows(openSearch(), 0, 1).get(0), R.id.search_result_cell_text0));
	}

	@Test
	public void findByIdOpensTheProfileOrSaysTheIdIsUnknown() {
		signIn();
		Store.User lily = person("f", "Lily", 25, 165);
		SearchConditionTab conditions = openConditions(openSearch());
		conditions.findViewById(R.id.tab_search_by_id).performClick();
		SearchByIdActivity byId = (SearchByIdActivity) conditions.getLocalActivityManager().getCurrentActivity();
		EditText input = (EditText) byId.findViewById(R.id.et_search_by_id_input);

		// 999 matches no member, so only the id_error toast answers.
		input.setText("999");
		byId.findViewById(R.id.btn_search_by_id_submit).performClick();
		// (the lists behind may toast too)
		waitFor("the answer", () -> ShadowToast.showedToast(app.getString(R.string.id_error)));

		// The typed id is the uid plus 1000000, e.g. uid 5 typed as 1000005; the profile intent
		// must still carry the plain uid.
		input.setText(String.valueOf(Long.parseLong(lily.uid) + 1000000));
		byId.findViewById(R.id.btn_search_by_id_submit).performClick();
		Intent[] profile = new Intent[1];
		waitFor("the profile", () -> (profile[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
		assertEquals(lily.uid, profile[0].getStringExtra("uid"));
		assertEquals("f", profile[0].getStringExtra("sex"));
		assertTrue(profile[0].getBooleanExtra("isMatchBtnEnable", false));
	}

	@Test
	public void searchByNickname() {
		signIn();
		person("f", "Lily", 25, 165);
		person("f", "Mia", 31, 170);
		SearchPeople people = openSearch();
		SearchConditionTab conditions = openConditions(people);
		conditions.findViewById(R.id.tab_search_by_nickname).performClick();
		SearchByNicknameActivity byName = (SearchByNicknameActivity) conditions.getLocalActivityManager()
				.getCurrentActivity();
		Button submit = (Button) byName.findViewById(R.id.btn_search_by_nickname_submit);
		// With the nickname field empty, submit only toasts and the screen stays open.
		submit.performClick();
		assertEquals(app.getString(R.string.err_search_by_nickname_blank), ShadowToast.getTextOfLatestToast());

		((EditText) byName.findViewById(R.id.et_search_by_nickname_name)).setText("li");
		byName.onChange(0, "age", OptionLookup.getAgeMinIndex(byName, "20"), OptionLookup.getAgeMaxIndex(byName, "30"));
		// Item 1 of byName.items is the age condition, which picked up the minimum 20.
		assertEquals("20", ((SearchCondition) byName.items.get(1)).minValue);
		submit.performClick();
		// RESULT_FIRST_USER is the nickname-search result, whose members land in list 3.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(conditions).getResultCode());
		returnResult(conditions, people);
		// "li" matches Lily, 25, inside 20 to 30; Mia, 31, is outside.
		View row = rows(people, 3, 1).get(0);
		assertEquals(View.VISIBLE, tab(people, 3).listView.getVisibility());
		assertEquals("Lily", text(row, R.id.search_result_cell_text0));
		assertTrue(text(row, R.id.search_result_cell_text1).startsWith("25 yrs / 165 cm"));
	}
}
