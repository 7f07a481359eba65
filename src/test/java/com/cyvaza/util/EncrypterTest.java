package com.cyvaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved password (UserInfo, users.xml) is kept encrypted and must come back as typed. */
@RunWith(RobolectricTestRunner.class)
public class EncrypterTest {

	@Test
	public void savedPasswordIsStoredEncryptedAndComesBack() {
		String stored = new Encrypter().encrypt("s3cret-密码");
		assertNotEquals("s3cret-密码", stored);
		assertEquals("s3cret-密码", new Encrypter().decrypt(stored));
	}
}
