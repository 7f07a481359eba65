/*
 * Stand-in for the UnionPay mobile payment SDK's com.unionpay.upomp.bypay.util.Utils, which can't
 * be had: only the member the app calls.
 */
package com.unionpay.upomp.bypay.util;

public class Utils {

	/** Names the app that hosts the plug-in (whose resources the real plug-in uses); the stand-in has none to find. */
	public static void setPackageName(String name) {
	}
}
