/*
 * Holds twelve color resource IDs whose values fill 0x7f060000 through 0x7f06000b without a gap. A
 * field such as white stores a resource ID, not a color value, so it needs a resource lookup
 * before use.
 */
package com.cyvaza;

/**
 * Class representing color-related resource identifiers
 * 
 */
public final class R$color {

	public static final int transparent = 0x7f060007;

	public static final int white = 0x7f060006;

	public static final int nickname_red = 0x7f060005;

	public static final int nickname_blue = 0x7f060004;

	public static final int light_gray = 0x7f060002;

	public static final int free_red = 0x7f060001;

	public static final int free_green = 0x7f060000;

	public static final int more_text_selected = 0x7f060003;

	public static final int gold = 0x7f060008;

	public static final int text_color = 0x7f06000b;

	public static final int more_text_color = 0x7f06000a;

	public static final int text_blue = 0x7f060009;

}
