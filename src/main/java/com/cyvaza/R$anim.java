/*
 * Holds eleven animation resource IDs that fill 0x7f040000 through 0x7f04000a in declaration order
 * without a gap. As static final int constants they are copied into each class that reads them, so
 * a changed value reaches those classes only after they are rebuilt.
 */
package com.cyvaza;

/**
 * Class representing the anim-related resource identifiers
 * 
 */
public final class R$anim {

	/** 返回伸缩动画设置 */
	public static final int back_scale = 0x7f040000;

	/** 循环7次动画设置 */
	public static final int cycle_7 = 0x7f040001;

	public static final int push_left_in = 0x7f040002;

	public static final int push_left_in_2 = 0x7f040003;

	public static final int push_left_out = 0x7f040004;

	public static final int push_left_out_2 = 0x7f040005;

	public static final int push_right_in = 0x7f040006;

	public static final int push_right_in_2 = 0x7f040007;

	public static final int push_right_out = 0x7f040008;

	public static final int push_right_out_2 = 0x7f040009;

	/** 震动动画设置 */
	public static final int shake = 0x7f04000a;

}
