/*
 * Holds eight style resource IDs that fill 0x7f090000 through 0x7f090007 without a gap;
 * declaration order does not follow the values, and Theme_SearchConditionActivity, declared fifth,
 * holds the lowest.
 */
package com.cyvaza;

/**
 * Class representing the style-related resource identifiers
 * 
 */
public final class R$style {

	public static final int record_name = 0x7f090005;

	public static final int record_time = 0x7f090004;

	public static final int record_content = 0x7f090003;

	public static final int CustomNoTitle = 0x7f090002;

	public static final int Theme_SearchConditionActivity = 0x7f090000;

	public static final int Theme_FloatActivity = 0x7f090001;

	public static final int upomp_bypay_MyDialog = 0x7f090007;

	public static final int Theme_Translucent = 0x7f090006;

}
