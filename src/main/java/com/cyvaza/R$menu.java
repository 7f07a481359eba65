/*
 * Holds eight menu resource IDs that fill 0x7f0a0000 through 0x7f0a0007 without a gap; declaration
 * order differs from value order, so service_menu, declared third, has the highest ID.
 */
package com.cyvaza;

/**
 * Class representing the menu-related resource identifiers
 * 
 */
public final class R$menu {

	public static final int contact_menu = 0x7f0a0000;

	public static final int home_menu = 0x7f0a0001;

	public static final int service_menu = 0x7f0a0007;

	public static final int match_menu = 0x7f0a0004;

	public static final int search_menu = 0x7f0a0006;

	public static final int my_profile_photo_menu = 0x7f0a0005;

	public static final int mail_home_menu = 0x7f0a0002;

	public static final int mail_home_select_menu = 0x7f0a0003;

}
