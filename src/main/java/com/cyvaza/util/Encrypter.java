package com.cyvaza.util;

/**
 * 
 * 仅用于简单的数据加密和解密
 * 
 */
public class Encrypter {
	protected static final byte[] keyBytes = "ENCRYPTION_KEY_PLACEHOLDER"
			.getBytes();

	public String encrypt(String input) {
		try {
			a.a.a.c.c cipher = new a.a.a.c.c(new a.a.a.b.a_2(new a.a.a.a.b()));
			cipher.a(true, new a.a.a.d.a_2(keyBytes));
			byte[] bytes = input.getBytes("utf-8");
			byte[] out = new byte[cipher.b(bytes.length)];
			int outLen = cipher.a(bytes, 0, bytes.length, out, 0);
			cipher.a(out, outLen);
			return new String(Base64Codec.encode(out), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String decrypt(String input) {
		try {
			a.a.a.c.c cipher = new a.a.a.c.c(new a.a.a.b.a_2(new a.a.a.a.b()));
			cipher.a(false, new a.a.a.d.a_2(keyBytes));
			byte[] buff = Base64Codec.decode(input.getBytes("UTF-8"));
			byte[] out = new byte[cipher.b(buff.length)];
			int outLen = cipher.a(buff, 0, buff.length, out, 0);
			outLen += cipher.a(out, outLen);
			return new String(out, 0, outLen, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
