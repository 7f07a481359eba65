package com.cyvaza.activity.scroller;

class Misc {
	/**
	 * Return if the given character is a half-width character
	 * (printable ASCII, CR or LF)
	 */
	public static boolean isHankaku(int c) {
		return ((c >= 0x20 && c <= 0x7f) || c == 0x0d || c == 0x0a);
	}

	/**
	 * Half-width characters count 1 and all others count 2, so "ab中" gives 4.
	 */
	public static int weightCount(String str) {
		int l = 0;
		for (int i = 0; i < str.length(); i++) {
			if (isHankaku(str.charAt(i))) {
				l++;
			} else {
				l += 2;
			}
		}
		return l;
	}

	private Misc() {
	}
}
