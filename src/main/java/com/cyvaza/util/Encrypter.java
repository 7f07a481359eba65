/*
 * Encrypts and decrypts strings with Blowfish in CBC mode with padding, via Bouncy Castle, using
 * the fixed keyBytes; ciphertext travels as Base64 text from Base64Codec.
 */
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
			org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.BlowfishEngine()));
			cipher.init(true, new org.bouncycastle.crypto.params.KeyParameter(keyBytes));
			byte[] bytes = input.getBytes("utf-8");
			// getOutputSize gives room for the padded result; the whole buffer is Base64-encoded.
			byte[] out = new byte[cipher.getOutputSize(bytes.length)];
			int outLen = cipher.processBytes(bytes, 0, bytes.length, out, 0);
			cipher.doFinal(out, outLen);
			return new String(Base64Codec.encode(out), "UTF-8");
		} catch (Exception e) {
			// Failures are rethrown wrapped in a RuntimeException, so callers see no checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	public String decrypt(String input) {
		try {
			org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.BlowfishEngine()));
			cipher.init(false, new org.bouncycastle.crypto.params.KeyParameter(keyBytes));
			byte[] buff = Base64Codec.decode(input.getBytes("UTF-8"));
			// The buffer may be longer than the plaintext, so only the outLen bytes counted from
			// processBytes and doFinal become the string.
			byte[] out = new byte[cipher.getOutputSize(buff.length)];
			int outLen = cipher.processBytes(buff, 0, buff.length, out, 0);
			outLen += cipher.doFinal(out, outLen);
			return new String(out, 0, outLen, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
