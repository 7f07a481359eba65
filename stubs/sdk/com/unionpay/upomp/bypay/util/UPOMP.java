/*
 * Stand-in for the UnionPay mobile payment SDK's com.unionpay.upomp.bypay.util.UPOMP, which can't
 * be had: only the member the app calls. The payment screen that the app then starts by its action
 * is the stand-in com.unionpay.upomp.bypay.paymain.PaymentScreen, which answers unpaid.
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {

	/** Prepares the payment plug-in; the stand-in screen needs no preparation. */
	public static void init() {
	}
}
