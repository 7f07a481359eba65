/*
 * Drives the app's start-up screens under Robolectric against a StubServer from AppTestSupport.
 * The tests check the intents the screens fire, the dialogs and toasts they show, and what is left
 * in AppServices and the server's Store. Helpers find the next started activity, build MainTab and
 * read its hosted page, wait for a dialog by its message, add users to the Store and sign in
 * through the Login form. expectExit turns System.exit into an exception, so exit paths can be
 * checked without ending the test JVM. The guest splash test has Splash build the services itself;
 * the other tests call AppTestSupport.startServices first.
 */
package com.cyvaza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvaza.AppTestSupport;
import com.cyvaza.R;
import com.cyvaza.activity.home.HomeActivity;
import com.cyvaza.activity.mail.MailHomeActivity;
import com.cyvaza.activity.match.MatchActivity;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.search.SearchPeople;
import com.cyvaza.activity.square.missedencounters.MissedEncounters;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.stub.PushServer;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Splash into the tab screen, the tabs and the intents into them, the upgrade check,
 * the guest home page, sign-in, the options menu, exit and the crash restart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Every screen here starts activities through this one Application, so its shadow's queue of
	 * started intents covers all of them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server handle; tests that need the app's services also call
		// AppTestSupport.startServices themselves.
		server = AppTestSupport.server();
	}

	/** The next activity the app started (any screen's startActivity). */
	private Intent next() {
		// The one-element array lets the lambda hand back the intent it polled, since a lambda
		// cannot assign a local. Each poll takes the intent off the shadow's queue, so an intent
		// is returned at most once.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The next start of that screen; other screens started before it are passed over. */
	private Intent next(Class<?> screen) {
		// Every poll takes one started intent off the queue, and intents for other screens are
		// dropped for good. A test that still needs one of those must read it before calling this.
		// The ternary keeps a match already found instead of overwriting it with a later poll.
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(screen.getSimpleName() + " to start", () -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			next[0] = i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()) ? i
					: next[0];
			return next[0] != null;
		});
		return next[0];
	}

	private static MainTab tab(Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so the tab's first
		// page is already hosted when this returns.
		return Robolectric.buildActivity(MainTab.class, intent).setup().get();
	}

	private MainTab tab() {
		return tab(new Intent(app, MainTab.class));
	}

	private static Object page(MainTab tab) {
		// The page is the child activity the tab's LocalActivityManager currently hosts, for
		// example HomeActivity for a guest.
		return tab.localActivityManager.getCurrentActivity();
	}

	/** The dialog showing that message. */
	private AlertDialog dialog(int message) {
		// The message resource is resolved once, and then the latest AlertDialog is polled.
		// String.valueOf turns a null message into the text "null" instead of throwing, so a
		// dialog without a message simply fails to match.
		String text = app.getString(message);
		AppTestSupport.waitFor("the dialog \"" + text + "\"", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Store.User user(String email, String... profile) {
		// Adds a user with the shared test password. The profile varargs are read as key/value
		// pairs, so ("2", "f") puts one entry; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		Store.User u = server.store.addUser(AppTestSupport.PASSWORD);
		u.email = email;
		// The nickname is the part of the address before '@'. An address without '@' makes indexOf
		// return -1, and substring then throws.
		u.nickname = email.substring(0, email.indexOf('@'));
		for (int i = 0; i < profile.length; i += 2) {
			u.profile.put(profile[i], profile[i + 1]);
		}
		return u;
	}

	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank bitmap at quality 90. Only the size and a valid JPEG body matter to the
		// tests.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private Login login(String name, String password, boolean auto) {
		// The fields are filled after setup so the activity's own start-up has run first. The
		// click then starts the sign-in with the chosen auto-login setting.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_edit_text_mail)).setText(name);
		((EditText) login.findViewById(R.id.login_edit_text_password)).setText(password);
		login.autoLoginCheckBox.setChecked(auto);
		login.findViewById(R.id.login_button_login).performClick();
		return login;
	}

	/** Runs the code with System.exit refused, and fails unless it tried to exit. */
	private static void expectExit(Runnable code) {
		// Only exit is refused. The two checkPermission overrides allow everything else, so
		// installing this manager changes no other behaviour.
		SecurityManager refuseExit = new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}
		};
		System.setSecurityManager(refuseExit);
		try {
			code.run();
			// Idling the main looper runs work the code only posted, such as an exit scheduled
			// after a click, before the test concludes that nothing exited.
			shadowOf(Looper.getMainLooper()).idle();
			// fail throws AssertionError, which is an Error and not a RuntimeException, so it
			// passes this catch and fails the test.
			fail("the app did not exit");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// The refusal can arrive wrapped by whatever ran the code, so the cause chain is
			// followed down to the SecurityException. If there is none, the loop stops at the root
			// cause and the assertion below fails with that cause's message.
			while (!(cause instanceof SecurityException) && cause.getCause() != null) {
				cause = cause.getCause();
			}
			// The message must be "exit 0": an exit with any other status fails here.
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Cleared in finally, so later tests run with no security manager whatever happened
			// above.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void splashBuildsTheServicesAndOpensTheHomePageForAGuest() {
		// This is a guest run with no startServices or signIn, so Splash has to build the services
		// and write http_config.xml itself.
		Robolectric.buildActivity(Splash.class).setup();
		assertTrue(AppServices.getInstance().isInitialized());
		assertTrue(app.getFileStreamPath("http_config.xml").isFile());
		MainTab tab = tab(next(MainTab.class));
		// With no signed-in user the tab opens on page 0, the home page.
		assertEquals(0, (int) tab.currentPage);
		assertTrue(page(tab) instanceof HomeActivity);
	}

	@Test
	public void splashOpensTheLastPageForASignedInUserAndPassesNotificationsOn() throws Exception {
		AppTestSupport.startServices();
		AppTestSupport.signIn();
		// The stored last page 3 is what selects the search page and its tab below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("lastpage", 3).commit();
		Robolectric.buildActivity(Splash.class).setup();
		MainTab tab = tab(next(MainTab.class));
		assertTrue(page(tab) instanceof SearchPeople);
		assertTrue(tab.searchTab.isSelected());

		// a missed-encounters notification opens Splash with page 4 and missed 1
		Intent notice = new Intent(app, Splash.class).putExtra("page", 4).putExtra("missed", 1);
		// A second Splash with a page extra overrides the stored last page. Page 4 with the missed
		// extra makes the tab start MissedEncounters in turn, which the last line waits for.
		Robolectric.buildActivity(Splash.class, notice).setup();
		tab = tab(next(MainTab.class));
		assertEquals(4, (int) tab.currentPage);
		next(MissedEncounters.class);
	}

	@Test
	public void tabsSwitchPagesAndGuestsMustSignInForAllButSearch() throws Exception {
		AppTestSupport.startServices();
		MainTab tab = tab();
		// As a guest, the search tab switches pages, but the mail tab only starts Login and leaves
		// the search page current.
		tab.searchTab.performClick();
		assertTrue(page(tab) instanceof SearchPeople);
		tab.mailTab.performClick();
		next(Login.class);
		assertTrue(page(tab) instanceof SearchPeople);

		Store.User me = AppTestSupport.signIn();
		Store.User other = user("ann@example.com", "2", "f");
		// A new MainTab after sign-in opens on the match page. The controller is kept so that a
		// later intent can be delivered to the same tab through newIntent.
		ActivityController<MainTab> controller = Robolectric.buildActivity(MainTab.class, new Intent(app, MainTab.class))
				.setup();
		tab = controller.get();
		assertTrue(page(tab) instanceof MatchActivity);
		tab.mailTab.performClick();
		assertTrue(page(tab) instanceof MailHomeActivity);
		assertTrue(tab.mailTab.isSelected() && !tab.matchTab.isSelected());

		// a push notice: the mail page, then the sender's profile above it
		controller.newIntent(new Intent(app, MainTab.class).putExtra("page", 1).putExtra("uid", other.uid));
		assertTrue(page(tab) instanceof MatchActivity);
		assertEquals(other.uid, next(ProfileActivity.class).getStringExtra("uid"));
		// Handling the push intent must not change who is signed in.
		assertEquals(me.uid, AppServices.getInstance().getConfigManager().getCurrentUser().userId);
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		AppTestSupport.startServices();
		byte[] apk = new byte[5000];
		// The server advertises version 1.1 and the exact byte count, and serves the 5000-byte
		// body at this path. The file saved in the app's files directory must then be 5000 bytes
		// long.
		server.store.values.put("app.version", "1.1");
		server.store.values.put("app.size", String.valueOf(apk.length));
		server.on("update/cyvaza-1.1.apk", req -> apk);
		MainTab tab = tab();
		AlertDialog offer = dialog(R.string.if_upgrade_message);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = next();
		// The install is handed to the system as a VIEW intent with the package-archive MIME type.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.length, app.getFileStreamPath("cyvaza-1.1.apk").length());
		// No minVersion was set, so the upgrade is offered but not required.
		assertFalse(tab.upgradeRequired);
	}

	@Test
	public void tooOldVersionMustBeUpgraded() throws Exception {
		AppTestSupport.startServices();
		// With minVersion 1.1 the forced dialog shows. upgradeRequired only turns true once the
		// check has run, which is why the test waits for it.
		server.store.values.put("app.version", "1.2");
		server.store.values.put("app.minVersion", "1.1");
		MainTab tab = tab();
		AlertDialog forced = dialog(R.string.force_upgrade_message);
		AppTestSupport.waitFor("the upgrade to be required", () -> tab.upgradeRequired);
		// BACK does not close it
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(forced.isShowing());
		// The forced dialog's negative button exits with status 0 and leaves the services torn
		// down.
		expectExit(() -> forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
		assertFalse(AppServices.getInstance().isInitialized());
	}

	@Test
	public void homePageShowsTheVipsPhotosAndOpensAProfile() throws Exception {
		AppTestSupport.startServices();
		Store.User[] vips = new Store.User[9];
		for (int i = 0; i < vips.length; i++) {
			// Even indexes get service 40 and "f", odd ones service 2 and "m". The plain user
			// added below has a photo but no service, and the grid's count of 9 shows that this
			// user is left out.
			vips[i] = user("vip" + i + "@example.com", "2", i % 2 == 0 ? "f" : "m");
			vips[i].services.add(i % 2 == 0 ? 40 : 2);
			vips[i].photos.add(new Store.Photo(server.store.nextId(), jpeg(420, 560), true));
		}
		user("plain@example.com").photos.add(new Store.Photo(server.store.nextId(), jpeg(420, 560), true));
		MainTab tab = tab();
		HomeActivity home = (HomeActivity) page(tab);
		View spinner = home.findViewById(R.id.home_progressbar);
		AppTestSupport.waitFor("the nine photos", () -> spinner.getVisibility() == View.GONE);
		GridView grid = (GridView) home.findViewById(R.id.home_gridView);
		assertEquals(9, grid.getAdapter().getCount());
		// For a guest, the home page shows its login button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_botton_login).getVisibility());

		// Position 4 is vips[4]; 4 is even, so the intent carries "f".
		grid.performItemClick(null, 4, 0);
		Intent profile = next(ProfileActivity.class);
		assertEquals(vips[4].uid, profile.getStringExtra("uid"));
		assertEquals("f", profile.getStringExtra("sex"));
		home.findViewById(R.id.home_botton_login).performClick();
		next(Login.class);
	}

	@Test
	public void signInStoresTheUserStartsPushAndOpensTheMatchPage() throws Exception {
		AppTestSupport.startServices();
		Store.User ann = user("ann@example.com", "2", "f", "100", "11");
		ann.services.add(40);
		// The address is typed with a capital first letter and still signs in the stored
		// lower-case account.
		Login login = login("Ann@example.com", AppTestSupport.PASSWORD, true);
		Intent main = next(MainTab.class);
		// The page extra 1 makes the tab open on the match page, as the last assertion confirms.
		assertEquals(1, main.getIntExtra("page", 0));
		assertTrue(login.isFinishing());

		UserStore users = AppServices.getInstance().getConfigManager();
		UserInfo me = users.getCurrentUser();
		assertEquals(ann.uid, me.userId);
		assertEquals("f", me.sex);
		assertEquals("ann", me.nickname);
		assertEquals("11", me.workLocation);
		// Auto-login was ticked, so the uid is saved both as the auto-login and as the last login.
		assertEquals(ann.uid, users.getAutoLogin());
		assertEquals(ann.uid, users.getLastLogin());
		// The message router is named after the session token the server issued to this account.
		assertEquals(ann.token, AppServices.getInstance().getMessageRouter().getName());
		AppTestSupport.waitFor("the push socket", () -> PushServer.get().isConnected(ann.uid));
		// The service list arrives after sign-in, so the test waits for it; 40 is the one service
		// given to this user above.
		AppTestSupport.waitFor("the services", () -> "{\"service\":[40]}".equals(me.serviceType));
		assertTrue(page(tab(main)) instanceof MatchActivity);
	}

	@Test
	public void refusedSignInsShowWhy() throws Exception {
		AppTestSupport.startServices();
		Store.User bob = user("bob@example.com");
		// The two refusals show different dialogs: one for a wrong password, then one for a
		// blocked account.
		login("bob@example.com", "wrong", true);
		dialog(R.string.id_pwd_error);
		bob.blocked = true;
		login("bob@example.com", AppTestSupport.PASSWORD, true);
		dialog(R.string.on_black_id);
		// An empty password is caught before any request, with a toast rather than a dialog, so no
		// wait is needed.
		login("bob@example.com", "", true);
		assertEquals(app.getString(R.string.login_text_edittext_check), ShadowToast.getTextOfLatestToast());

		// With the server stopped the request fails and a connection-error toast shows. The
		// finally block restarts the server for the checks and tests that follow.
		StubServer.stop();
		try {
			login("bob@example.com", AppTestSupport.PASSWORD, true);
			String noConnection = app.getString(R.string.connection_error);
			AppTestSupport.waitFor("the connection error", () -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		// None of the four attempts signed in: there is no current user and no token was issued to
		// the account.
		assertNull(AppServices.getInstance().getConfigManager().getCurrentUser());
		assertNull(bob.token);
	}

	@Test
	public void savedAccountsSignInAgain() throws Exception {
		AppTestSupport.startServices();
		Store.User ann = user("ann@example.com", "2", "f");
		UserStore users = AppServices.getInstance().getConfigManager();

		// password saved, automatic login off: the form comes filled in and waits
		login("ann@example.com", AppTestSupport.PASSWORD, false);
		next(MainTab.class);
		// With auto-login off no auto-login uid is stored. Clearing the current user then lets a
		// new Login show the saved form.
		assertNull(users.getAutoLogin());
		users.setCurrentUser(null);
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("ann@example.com", again.emailInput.getText().toString());
		assertEquals(AppTestSupport.PASSWORD, again.passwordInput.getText().toString());
		// Nothing is started: the filled form waits for the user.
		assertNull(shadowOf(app).getNextStartedActivity());

		// automatic login on: opening Login signs in by itself
		users.setAutoLogin(ann.uid);
		// Once an auto-login uid is stored, merely creating Login signs that account in.
		Robolectric.buildActivity(Login.class).setup();
		next(MainTab.class);
		assertEquals(ann.uid, users.getCurrentUser().userId);

		// right after registration, with the new account's name and password
		Store.User bob = user("bob@example.com", "2", "m");
		// After registration the new account's address and password are passed with isAutoLogin
		// "1", which signs in without typing.
		Intent registered = new Intent(app, Login.class).putExtra("isAutoLogin", "1").putExtra("email", bob.email)
				.putExtra("pass", AppTestSupport.PASSWORD);
		Robolectric.buildActivity(Login.class, registered).setup();
		next(MainTab.class);
		assertEquals(bob.uid, users.getCurrentUser().userId);
		assertNotNull(bob.token);
	}

	@Test
	public void menuRecommendsByEmailAndExitEndsTheSession() throws Exception {
		AppTestSupport.startServices();
		AppTestSupport.signIn();
		MainTab tab = tab();
		// Menu item 4 fires a chooser that wraps an email intent carrying the recommendation
		// subject.
		shadowOf(tab).clickMenuItem(4);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.recommend_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// Item 10 asks for confirmation. Confirming exits with status 0 after stopping the
		// services and the socket client and forgetting the last page.
		shadowOf(tab).clickMenuItem(10);
		AlertDialog exit = dialog(R.string.exit_confirm_msg);
		expectExit(() -> exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertFalse(AppServices.getInstance().isInitialized());
		assertFalse(AppServices.getInstance().getSocketClient().started);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("lastpage"));
	}

	@Test
	public void crashRestartsTheAppFromSplash() throws Exception {
		AppTestSupport.startServices();
		AppTestSupport.signIn();
		MainTab tab = tab();
		// A created MainTab installs itself as the default uncaught-exception handler.
		assertEquals(tab, Thread.getDefaultUncaughtExceptionHandler());
		expectExit(() -> tab.uncaughtException(Thread.currentThread(), new IllegalStateException("crash")));
		// The restart intent is read only after the exit attempt. It targets Splash and carries
		// FLAG_ACTIVITY_NEW_TASK.
		Intent restart = next(Splash.class);
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(AppServices.getInstance().isInitialized());
	}
}
