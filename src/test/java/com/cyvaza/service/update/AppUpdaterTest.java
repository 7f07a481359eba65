/*
 * Checks that the updater obtained from the app's services downloads the package a version check
 * points at into the app's files, then starts a view intent for it, and that a second check works
 * the same way. The helper registers the package bytes with the local stub server, calls
 * checkUpdate and waits until isDownloading turns false. Each loop pass then compares the saved
 * file with those bytes and inspects the next started activity.
 */
package com.cyvaza.service.update;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cyvaza.AppTestSupport;
import com.cyvaza.service.AppServices;
import com.cyvaza.stub.StubServer;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The updater downloads the package a version check names and offers it for install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private byte[] download(AppUpdater updater, String name, String version) throws Exception {
		byte[] apk = new byte[10000];
		// Filling with the version's first character makes the 2.0 and 3.0 bodies differ, so a
		// file left from one download cannot pass for the other.
		Arrays.fill(apk, (byte) version.charAt(0));
		StubServer.get().on("update/" + name, req -> apk);
		updater.checkUpdate("http://127.0.0.1:" + StubServer.HTTP_PORT + "/update/" + name, "1", version, apk.length);
		// The download must already be under way when checkUpdate returns; otherwise the wait
		// below would end at once and the file check would run too early.
		assertTrue(updater.isDownloading());
		waitFor("the download of " + name, () -> !updater.isDownloading());
		return apk;
	}

	@Test
	public void downloadsThePackageAndTheNextOneRunsToo() throws Exception {
		AppTestSupport.startServices();
		AppUpdater updater = AppServices.getInstance().getCacheStore();
		// an older file named as the 3.0 package is left; the stand-in answers its Range request with 200
		Files.write(app.getFileStreamPath("cyvaza-3.0.apk").toPath(), new byte[] { 1, 2, 3 });
		// On the 3.0 pass the three leftover bytes written above must be replaced by the full
		// 10000-byte body for the comparison to hold.
		for (String[] v : new String[][] { { "cyvaza-2.0.apk", "2.0" }, { "cyvaza-3.0.apk", "3.0" } }) {
			byte[] apk = download(updater, v[0], v[1]);
			assertArrayEquals(apk, Files.readAllBytes(app.getFileStreamPath(v[0]).toPath()));
			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(Uri.fromFile(app.getFileStreamPath(v[0])), install.getData());
		}
	}
}
