package com.cyvaza.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This is a pure-Java SHA-1 that pads the message, processes 64-byte blocks and returns a 20-byte
 * digest. digestState and messageSchedule belong to the instance and are rewritten on each digest
 * call, so one instance must not hash on two threads at once.
 */
public class Sha1Digest {
	/**
	 * These are the five SHA-1 initial hash words, copied into digestState at the start of every
	 * digest so that an instance can be reused.
	 */
	private final int[] initialHash = { 0x67452301, 0xEFCDAB89, 0x98BADCFE,
			0x10325476, 0xC3D2E1F0 };

	// The five 32-bit words of the running digest.
	private int[] digestState = new int[5];

	// The 80-word message schedule of the block being processed.
	private int[] messageSchedule = new int[80];

	public Sha1Digest() {
	}

	// Left-rotates a 32-bit word by b bits, with wrap-around.
	private int rotateLeft(int a, int b) {
		// This is only called with 1, 5 and 30; >>> keeps the wrapped-in bits free of sign
		// extension.
		return (a << b) | (a >>> (32 - b));
	}

	// Parity function for rounds 20..39 and 60..79.
	private int parity(int b, int c, int d) {
		return b ^ c ^ d;
	}

	// Choose function for rounds 0..19.
	private int choose(int b, int c, int d) {
		return (b & c) | (~b & d);
	}

	// Majority function for rounds 40..59.
	private int majority(int b, int c, int d) {
		return (b & c) | (b & d) | (c & d);
	}

	// Reads 4 bytes starting at offset as a big-endian 32-bit integer.
	private int readBigEndianInt(byte[] messageBytes, int offset) {
		int result;
		result = (messageBytes[offset] & 0xff) << 24;
		result |= (messageBytes[offset + 1] & 0xff) << 16;
		result |= (messageBytes[offset + 2] & 0xff) << 8;
		result |= messageBytes[offset + 3] & 0xff;
		return result;
	}

	// Returns two upper-case hex characters representing a byte.
	private static String byteToHex(byte aByte) {
		char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// The byte is sign-extended when shifted, so the mask is needed: (byte) 0xAB gives 'A' and
		// 'B' instead of an index out of range.
		char[] array = { hexDigit[(aByte >>> 4) & 0x0f], hexDigit[aByte & 0x0f] };
		return new String(array);
	}

	// Hashes the string with the given MessageDigest algorithm (MD5 when none
	// is given) and returns the lower-case hex digest, or null if the
	// algorithm is unknown.
	public static String digestString(String message, String algorithm) {
		// getBytes() uses the platform default charset, so non-ASCII text can hash differently
		// where the default differs.
		byte[] messageBytes = message.getBytes();

		try {
			if (algorithm == null || algorithm.equals(""))
				algorithm = "MD5";
			MessageDigest md = MessageDigest.getInstance(algorithm);
			md.update(messageBytes);
			return toHexString(md.digest());
		} catch (NoSuchAlgorithmException nsa) {
			System.out.println("Invalid algorithm.");
		}
		return null;

	}

	public static String toHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			// Single-digit bytes get a leading zero, e.g. 0x0a gives "0a", so each byte takes two
			// lower-case characters and an MD5 digest gives 32.
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				result += "0";
			}
			result += hex;
		}
		return result;
	}

	private int updateDigest(byte[] messageBytes) {
		// Resetting the state here makes each call hash only its own message.
		for (int i = 0; i < this.initialHash.length; i++) {
			this.digestState[i] = this.initialHash[i];
		}

		byte[] blockData = this.padMessage(messageBytes);
		int block;
		int numberOfBlocks = blockData.length / 64;

		for (block = 0; block < numberOfBlocks; block++) {

			int t;

			// initialize the first 16 words in the array W
			for (t = 0; t < 16; t++) {
				// The block words must be loaded before compressBlock, which expands them into the
				// other 64 words and then zeroes the schedule.
				this.messageSchedule[t] = readBigEndianInt(blockData, block
						* 64 + t * 4);
			}

			this.compressBlock();
		}
		// This is always 20, five 32-bit words of four bytes each.
		return this.digestState.length * 4;
	}

	// Expands the 16 block words into the 80-word schedule and runs the
	// 80 rounds over the digest state.
	private void compressBlock() {
		int t;
		// Compute the rest of the message schedule for t = 16..79
		for (t = 16; t <= 79; t++) {
			messageSchedule[t] = rotateLeft(
					messageSchedule[t - 3] ^ messageSchedule[t - 8]
							^ messageSchedule[t - 14] ^ messageSchedule[t - 16],
					1);
		}
		// The rounds work on a copy; digestState changes only when the copy is added back at the
		// end.
		int[] tempDigestState = new int[5];
		int i;

		// save the state data that we accumulated so far
		for (i = 0; i < tempDigestState.length; i++) {
			tempDigestState[i] = digestState[i];
		}
		// Rounds 0..19 use Choose (0x5A827999), 20..39 and 60..79 use Parity
		// (0x6ED9EBA1 and 0xCA62C1D6), 40..59 use Majority (0x8F1BBCDC).
		for (t = 0; t <= 19; t++) {

			int T;

			T = rotateLeft(tempDigestState[0], 5)
					+ choose(tempDigestState[1], tempDigestState[2],
							tempDigestState[3]) + tempDigestState[4]
					+ messageSchedule[t] + 0x5a827999;
			tempDigestState[4] = tempDigestState[3];
			tempDigestState[3] = tempDigestState[2];
			tempDigestState[2] = rotateLeft(tempDigestState[1], 30);
			tempDigestState[1] = tempDigestState[0];
			tempDigestState[0] = T;
		}

		for (t = 20; t <= 39; t++) {

			int T;

			T = rotateLeft(tempDigestState[0], 5)
					+ parity(tempDigestState[1], tempDigestState[2],
							tempDigestState[3]) + tempDigestState[4]
					+ messageSchedule[t] + 0x6ed9eba1;
			tempDigestState[4] = tempDigestState[3];
			tempDigestState[3] = tempDigestState[2];
			tempDigestState[2] = rotateLeft(tempDigestState[1], 30);
			tempDigestState[1] = tempDigestState[0];
			tempDigestState[0] = T;
		}

		for (t = 40; t <= 59; t++) {

			int T;

			T = rotateLeft(tempDigestState[0], 5)
					+ majority(tempDigestState[1], tempDigestState[2],
							tempDigestState[3]) + tempDigestState[4]
					+ messageSchedule[t] + 0x8f1bbcdc;
			tempDigestState[4] = tempDigestState[3];
			tempDigestState[3] = tempDigestState[2];
			tempDigestState[2] = rotateLeft(tempDigestState[1], 30);
			tempDigestState[1] = tempDigestState[0];
			tempDigestState[0] = T;
		}

		for (t = 60; t <= 79; t++) {

			int T;

			T = rotateLeft(tempDigestState[0], 5)
					+ parity(tempDigestState[1], tempDigestState[2],
							tempDigestState[3]) + tempDigestState[4]
					+ messageSchedule[t] + 0xca62c1d6;
			tempDigestState[4] = tempDigestState[3];
			tempDigestState[3] = tempDigestState[2];
			tempDigestState[2] = rotateLeft(tempDigestState[1], 30);
			tempDigestState[1] = tempDigestState[0];
			tempDigestState[0] = T;
		}

		// Add the temp digest state vars to the digest state:
		for (i = 0; i < tempDigestState.length; i++) {
			// Java int addition wraps on overflow, which gives the modulo 2^32 sum SHA-1 needs.
			digestState[i] += tempDigestState[i];
		}

		// Clear out the message schedule to all zeroes
		for (i = 0; i < messageSchedule.length; i++) {
			messageSchedule[i] = 0;
		}
	}

	// Writes one integer as 4 big-endian bytes into buffer at offset.
	private void writeBigEndianInt(int anInt, byte[] buffer, int offset) {
		buffer[offset] = (byte) (anInt >>> 24);
		buffer[offset + 1] = (byte) (anInt >>> 16);
		buffer[offset + 2] = (byte) (anInt >>> 8);
		buffer[offset + 3] = (byte) anInt;
	}

	private static String bytesToHex(byte[] digestBytes) {
		String hexString = "";
		for (int cnt = 0; cnt < digestBytes.length; cnt++) {
			hexString += byteToHex(digestBytes[cnt]);
		}
		return hexString;
	}

	private byte[] padMessage(byte[] messageBytes) {
		int paddedMessageLength;
		int numberOfZeroBytes;
		int messageLength = messageBytes.length;
		int messageLengthMod64 = messageLength % 64;

		// if message + 9 <= 64, one block computation; Or
		// there would be two block computation;
		// 1: plainText + padding + fraction of length
		// 9 = 1 + 8;
		// 8: int64 keeps the length of plainText
		// 1: pad 1 followed by lots of 0
		if (messageLengthMod64 < 56) {
			// For example, length 3 gives 52 zero bytes and 64 in total (3 + 1 + 52 + 8), and
			// length 55 gives no zero bytes and 64 in total. A remainder of 60 leaves no room for
			// the 8 length bytes, so it gives 59 zero bytes and 128 in total.
			numberOfZeroBytes = 55 - messageLengthMod64;
			paddedMessageLength = messageLength - messageLengthMod64 + 64;
		} else if (messageLengthMod64 == 56) {
			// Length 56 gives 63 zero bytes and 128 in total, which is the same as the else branch
			// computes for a remainder of 56.
			numberOfZeroBytes = 63;
			paddedMessageLength = messageLength + 8 + 64;
		} else {
			numberOfZeroBytes = 63 - messageLengthMod64 + 56;
			paddedMessageLength = messageLength + 64 - messageLengthMod64 + 64;
		}

		byte[] paddedBytes = new byte[paddedMessageLength];
		// copy data to paddedBytes[]
		System.arraycopy(messageBytes, 0, paddedBytes, 0, messageLength);

		// cursor
		int index = messageLength;
		// pad a binary 1
		paddedBytes[index++] = (byte) 0x80;

		// pad binary 0 bytes
		for (int i = 0; i < numberOfZeroBytes; i++) {
			paddedBytes[index++] = 0;
		}

		// Append a 64 bit big endian representation of the original message
		// length;
		long messageLengthInBits = messageLength * 8L;
		// The bit length is a long so that messages of 256 MiB or more don't overflow int. For
		// example, 3 bytes gives 24 bits, so the last byte is 0x18 and the seven before it are 0.
		byte[] lengthBytes = new byte[8];
		lengthBytes[7] = (byte) (messageLengthInBits & 0xff);
		lengthBytes[6] = (byte) ((messageLengthInBits >> 8) & 0xff);
		// The top byte needs no mask, since the cast keeps only the low 8 bits.
		paddedBytes[index++] = (byte) (messageLengthInBits >> 56);
		paddedBytes[index++] = (byte) ((messageLengthInBits >> 48) & 0xff);
		paddedBytes[index++] = (byte) ((messageLengthInBits >> 40) & 0xff);
		paddedBytes[index++] = (byte) ((messageLengthInBits >> 32) & 0xff);
		paddedBytes[index++] = (byte) ((messageLengthInBits >> 24) & 0xff);
		paddedBytes[index++] = (byte) ((messageLengthInBits >> 16) & 0xff);
		paddedBytes[index++] = lengthBytes[6];
		paddedBytes[index++] = lengthBytes[7];

		return paddedBytes;
	}

	public byte[] digest(byte[] messageBytes) {
		int digestLength;
		digestLength = updateDigest(messageBytes);
		// These 20 bytes are filled high byte first from each state word.
		byte[] digestBytes = new byte[digestLength];
		for (int i = 0; i < this.digestState.length; i++) {
			writeBigEndianInt(this.digestState[i], digestBytes, i * 4);
		}
		return digestBytes;
	}

	public String hexDigest(byte[] messageBytes) {
		// This returns upper-case 40-character hex, unlike the lower-case output of digestString.
		return bytesToHex(digest(messageBytes));
	}
}
