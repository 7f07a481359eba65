/*
 * Standard Base64 over byte arrays with the '+' and '/' alphabet and '=' padding; encode always
 * pads to a multiple of four, decode stops at the first '=' and trims its buffer.
 */
package com.cyvaza.util;

public class Base64Codec {

	private static byte[] alphabet = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
										'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',
										'0','1','2','3','4','5','6','7','8','9','+','/'};
	
	/**
	 * Maps one Base64 character to its 6-bit value, e.g. 'a' gives 26; '=' gives 64 and any other
	 * byte gives -1.
	 */
	private static int decodeChar(byte b) {

		if ((b >= 65) && (b <= 90))
			return b - 65;

		if ((b >= 97) && (b <= 122))
			return b - 97 + 26;

		if ((b >= 48) && (b <= 57))
			return b - 48 + 52;

		if (b == 43)
			return 62;

		if (b == 47)
			return 63;

		if (b == 61)
			return 64;

		return -1;
	}

	public static byte[] encode(byte[] bytes) {
		byte[] encBuffer;
		// Output length is four bytes per started group of three, e.g. 4 input bytes give 8.
		if ((bytes.length % 3) == 0)
			encBuffer = new byte[(bytes.length * 4) / 3];
		else
			encBuffer = new byte[((bytes.length / 3 + 1) * 4)];

		int inPtr = 0;
		int outPtr = 0;

		// Full three-byte groups are split into four 6-bit indexes; the &0xFF masks stop sign
		// extension of negative bytes.
		while (inPtr < (bytes.length / 3 * 3)) {
			int i1 = bytes[inPtr]&0xFF;
			int i2 = bytes[(inPtr + 1)]&0xFF;
			int i3 = bytes[(inPtr + 2)]&0xFF;

			encBuffer[outPtr] = alphabet[((i1 >>> 2) & 0x3F)];
			encBuffer[(outPtr + 1)] = alphabet[(((i1 << 4 | i2 >>> 4) & 0x3F))];
			encBuffer[(outPtr + 2)] = alphabet[(((i2 << 2 | i3 >>> 6) & 0x3F))];
			encBuffer[(outPtr + 3)] = alphabet[(i3 & 0x3F)];
			inPtr += 3;
			outPtr += 4;
		}

		// One leftover byte yields two characters and '=='; two leftover bytes yield three
		// characters and '='.
		switch (bytes.length % 3) {
		case 1:
			int i = bytes[(bytes.length-1)]&0xFF;
			encBuffer[(encBuffer.length-4)] = alphabet[((i >>> 2) & 0x3F)];
			encBuffer[(encBuffer.length-3)] = alphabet[((i << 4) & 0x3F)];
			encBuffer[(encBuffer.length-2)] = 61;
			encBuffer[(encBuffer.length-1)] = 61;
			break;
		case 2:
			i = bytes[(bytes.length - 2)]&0xFF;
			int j = bytes[(bytes.length - 1)]&0xFF;
			encBuffer[(encBuffer.length-4)] = alphabet[((i >>> 2) & 0x3F)];
			encBuffer[(encBuffer.length-3)] = alphabet[((i << 4 | j >>> 4) & 0x3F)];
			encBuffer[(encBuffer.length-2)] = alphabet[(j << 2 & 0x3F)];
			encBuffer[(encBuffer.length-1)] = 61;
		}

		return encBuffer;
	}

	public static byte[] decode(byte[] bytes) {
		int bLen = bytes.length;
		int bufPtr = 0;
		int inPtr = 0;
		// Sized for three bytes per four characters, then trimmed to what was written, e.g. 'TQ=='
		// gets 3 slots and keeps 1.
		byte[] buf = new byte[(bLen * 3) / 4];

		while (inPtr < bLen) {
			int i = decodeChar(bytes[inPtr]); inPtr += 1;
			int j = decodeChar(bytes[inPtr]); inPtr += 1;
			buf[(bufPtr++)] = ((byte)((i << 2 | j >> 4 & 0x3) & 0xFF));

			// Meeting '=' or the end of input ends decoding after the bytes completed so far.
			if ((inPtr >= bLen) || (61 == bytes[inPtr])) {
				break;
			}
			i = j;
			j = decodeChar(bytes[inPtr]); inPtr += 1;
			buf[(bufPtr++)] = ((byte)((i << 4 & 0xF0 | j >> 2 & 0xF) & 0xFF));

			if ((inPtr >= bLen) || (61 == bytes[inPtr])) {
				break;
			}
			i = j;
			j = decodeChar(bytes[inPtr]); inPtr += 1;
			buf[(bufPtr++)] = ((byte)((i << 6 & 0xC0 | j) & 0xFF));
		}

		if (buf.length != bufPtr) {
			byte[] nb = new byte[bufPtr];
			System.arraycopy(buf, 0, nb, 0, bufPtr);
			buf = nb;
		}
		return buf;
	}
}
