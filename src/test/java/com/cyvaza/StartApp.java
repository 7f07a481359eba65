package com.cyvaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvaza.activity.Splash;
import com.cyvaza.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start"): runs the server stand-in and the launcher activity Splash
 * under Robolectric, follows it to the screen it opens and prints that screen and what it shows.
 * Its name keeps it out of the test run; run it by name:
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.server();
		System.out.println("stand-in server on 127.0.0.1:" + StubServer.HTTP_PORT + ", push on " + StubServer.PUSH_PORT);
		Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
		System.out.println("launcher: " + Splash.class.getName());
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor("the splash to go on", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next[0]).setup().get();
		long loaded = System.currentTimeMillis() + 2000;
		AppTestSupport.waitFor("the page's requests", () -> System.currentTimeMillis() > loaded);
		System.out.println("screen reached: " + screen.getName());
		if (shown instanceof ActivityGroup) {
			Activity page = ((ActivityGroup) shown).getLocalActivityManager().getCurrentActivity();
			System.out.println("page shown: " + (page == null ? "none" : page.getClass().getName()));
		}
		System.out.println("it shows:");
		print(shown.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof AdapterView) {
			System.out.println(indent + view.getClass().getSimpleName() + " with "
					+ ((AdapterView<?>) view).getCount() + " items");
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
