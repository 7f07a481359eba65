/*
 * Saves a user through XmlUserStore, then reads users.xml through fresh instances to check that
 * each saved field survives and that the password is not written as plain text. It then checks
 * that a file lacking the newer elements still loads, with defaults in their place. Each store is
 * given the context through init before use, and each new instance reads what the previous one
 * wrote.
 */
package com.cyvaza.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a signed-in user saves in users.xml comes back after a restart (a fresh store). */
@RunWith(RobolectricTestRunner.class)
public class XmlUserStoreTest {

	@Test
	public void savedUserComesBackFromAFreshStore() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		XmlUserStore store = new XmlUserStore();
		store.init(context);
		UserInfo user = new UserInfo();
		user.userId = "1001";
		user.userName = "ann@example.com";
		// The password contains & and <, so the round trip also covers characters that XML must
		// escape.
		user.password = "s3cret & <pass>";
		user.savePassword = "true";
		user.sex = "f";
		user.socketIson = "true";
		user.socketTimeFrom = "8";
		user.socketTimeEnd = "22";
		user.sendOption = 1;
		user.matchCondition = new MatchCondition();
		user.matchCondition.minAge = "25";
		user.matchCondition.maxAge = "35";
		user.matchCondition.education = 40;
		user.matchCondition.avatar = 1;
		user.matchCondition.workLocation = "11";
		store.setCurrentUser(user);
		// Changing income after the first save and saving again checks that the second save
		// replaces the first.
		user.searchCondition.income = 30;
		store.setCurrentUser(user);
		store.setAutoLogin("1001");
		store.setLastLogin("1001");
		// Reads the raw file, so the check sees exactly what was written to disk.
		String xml = new String(Files.readAllBytes(new File(context.getFilesDir(), "users.xml").toPath()), "UTF-8");
		assertFalse("the password is stored encrypted", xml.contains("s3cret"));

		XmlUserStore restarted = new XmlUserStore();
		restarted.init(context);
		assertEquals("1001", restarted.getAutoLogin());
		UserInfo back = restarted.getUser("1001");
		assertEquals("s3cret & <pass>", back.password);
		assertEquals("true", back.savePassword);
		assertEquals("true", back.socketIson);
		assertEquals("8", back.socketTimeFrom);
		assertEquals("22", back.socketTimeEnd);
		assertEquals(1, back.sendOption);
		assertEquals("25", back.matchCondition.minAge);
		assertEquals("35", back.matchCondition.maxAge);
		assertEquals(40, back.matchCondition.education);
		assertEquals(1, back.matchCondition.avatar);
		assertEquals("11", back.matchCondition.workLocation);
		// searchCondition.sex is never set here, so this is the value a fresh user carries through
		// the save.
		assertEquals("m", back.searchCondition.sex);
		assertEquals(30, back.searchCondition.income);

		// users.xml as the first version wrote it: no sendOption, no matchcondition
		File file = new File(context.getFilesDir(), "users.xml");
		xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// (?s) lets . match across lines, and the lazy .*? removes each element on its own rather
		// than everything between the first and the last.
		Files.write(file.toPath(), xml.replaceAll("(?s)<sendOption>.*?</sendOption>|<matchcondition>.*?</matchcondition>", "").getBytes("UTF-8"));
		XmlUserStore upgraded = new XmlUserStore();
		upgraded.init(context);
		back = upgraded.getUser("1001");
		assertEquals("s3cret & <pass>", back.password);
		assertEquals("true", back.socketIson);
		// A missing sendOption reads back as 0, while fields that are still present keep their
		// saved values.
		assertEquals(0, back.sendOption);
		assertEquals(30, back.searchCondition.income);
	}
}
