package com.cyvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.cyvaza.activity.Login;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.StartServicePoolService;
import com.cyvaza.service.config.MatchCondition;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.stub.Store;
import com.cyvaza.stub.StubServer;
import com.cyvaza.util.ConfigCopier;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

/**
 * Shared test support (Robolectric tests).
 *
 * <pre>
 * StubServer server()        starts the server stand-in (once per JVM; HTTP and push ports of the
 *                            app's raw config), empties its store, and stops the services an
 *                            earlier test built, so that this test's start builds them afresh;
 *                            it also lets the pages MainTab embeds run under Robolectric.
 *                            Call it first (in @Before); then launch Splash yourself, or:
 * StubServer startServices() server(), then what Splash runs to build the services: ConfigCopier,
 *                            StartServicePoolService.startCellLocation and initializeServicePool.
 * Store.User signIn()        after startServices(): a user in the stand-in's store (password
 *                            PASSWORD), signed in there (a token) and in the app the way the app
 *                            keeps a signed-in user: UserStore.setCurrentUser and the data
 *                            channel's token (MessageRouter.setToken).
 * Store.User signInMan(lat, lon)  signIn(), a man ("2" m) located at lat, lon in the store.
 * UserInfo me()              the signed-in user as the app holds it.
 * Login logIn(intent, name)  the sign-in screen the intent starts, its Log in tapped with name and
 *                            PASSWORD.
 * void waitFor(what, cond)   idles the main looper (the channels' threads post to Handlers) until
 *                            cond holds; fails after 10 s with "timed out waiting for " + what.
 * String fetch(url)          the page at the address, as UTF-8 text.
 * QueryProvider              a content provider whose subclass answers query; the rest do nothing.
 * </pre>
 */
public final class AppTestSupport {
	public static final String PASSWORD = "secret1";

	private AppTestSupport() {
	}

	public static StubServer server() throws IOException {
		StubServer server = StubServer.start();
		server.store.reset();
		AppServices.getInstance().stopServices(RuntimeEnvironment.getApplication());
		embedActivities();
		// a MainTab of an earlier test made itself the crash handler of every thread (it exits)
		Thread.setDefaultUncaughtExceptionHandler(null);
		return server;
	}

	/**
	 * Lets Robolectric run the pages MainTab embeds (LocalActivityManager): the platform's SDK
	 * sandbox check, which Robolectric's package manager can't answer, is turned off, and each
	 * embedded activity's getParent() (which Robolectric answers from its shadow) gives its group.
	 */
	private static void embedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static StubServer startServices() throws IOException {
		StubServer server = server();
		Context app = RuntimeEnvironment.getApplication();
		new ConfigCopier().copy(app);
		StartServicePoolService.startCellLocation(app);
		StartServicePoolService.initializeServicePool(app);
		return server;
	}

	public static Store.User signIn() {
		Store.User u = StubServer.get().store.addUser(PASSWORD);
		u.email = "user" + u.uid + "@example.com";
		u.nickname = "User" + u.uid;
		StubServer.get().store.signIn(u);
		UserInfo user = new UserInfo();
		user.userId = u.uid;
		user.userName = u.email;
		user.password = u.password;
		user.nickname = u.nickname;
		user.sex = "m";
		user.systemLuck = "true";
		user.matchCondition = new MatchCondition();
		AppServices.getInstance().getConfigManager().setCurrentUser(user);
		AppServices.getInstance().getMessageRouter().setToken(u.token);
		return u;
	}

	public static Store.User signInMan(double lat, double lon) {
		Store.User u = signIn();
		u.profile.put("2", "m");
		u.lat = lat;
		u.lon = lon;
		return u;
	}

	public static UserInfo me() {
		return AppServices.getInstance().getConfigManager().getCurrentUser();
	}

	public static Login logIn(Intent intent, String name) {
		Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_edit_text_mail)).setText(name);
		((EditText) login.findViewById(R.id.login_edit_text_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button_login).performClick();
		return login;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
