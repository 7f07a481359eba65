/*
 * Checks that SettingsStore writes its values into the default shared preferences under the keys
 * named by the app's string resources, so reading those keys directly gives back what was set.
 */
package com.cyvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

	/** What registration saves is what Login reads back (Login.onCreate's keys); the password not in plain text. */
	@Test
	public void registrationLoginKeysReadBackAsLoginReadsThem() {
		Context context = RuntimeEnvironment.getApplication();
		SettingsStore.setAutoLogin(context, true);
		SettingsStore.setRememberPassword(context, true);
		SettingsStore.saveEmail(context, "ann@example.com");
		SettingsStore.savePassword(context, "secret1");

		// The values are read straight from the preferences, not through SettingsStore, so a wrong
		// key on either side fails the test.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("ann@example.com", prefs.getString(context.getString(R.string.prefs_user_name_key), null));
		String stored = prefs.getString(context.getString(R.string.prefs_password_key), null);
		assertNotEquals("secret1", stored);
		// A freshly created Encrypter, sharing nothing with the savePassword call, must be able to
		// turn the stored value back into the plain text.
		assertEquals("secret1", new Encrypter().decrypt(stored));
		assertTrue(prefs.getBoolean(context.getString(R.string.prefs_auto_login_key), false));
		assertTrue(prefs.getBoolean(context.getString(R.string.prefs_save_password_key), false));
	}

	/** The mail stamp prompt: "0" until the user agrees, then setValue under the flag's key. */
	@Test
	public void mailFreeFlagIsSetUnderTheKeyItIsReadFrom() {
		Context context = RuntimeEnvironment.getApplication();
		// The flag reads "0" only because Robolectric gives each test empty preferences.
		assertEquals("0", SettingsStore.getMailFreeFlag(context));
		// Writing through the generic setValue with the flag's resource key and reading through
		// getMailFreeFlag proves that both use the same key.
		SettingsStore.setValue(context.getString(R.string.prefs_mail_free_key), "1");
		assertEquals("1", SettingsStore.getMailFreeFlag(context));
	}
}
