package com.cyvaza;

/**
 * Class representing the raw-related resource identifiers
 * 
 */
public final class R$raw {

	/**
	 * Alphabetical: common 0x00, file_store 0x01, http_config 0x02, theme 0x03.
	 */
	public static final int common = 0x7f050000;

	public static final int http_config = 0x7f050002;

	public static final int theme = 0x7f050003;

	public static final int file_store = 0x7f050001;

}
