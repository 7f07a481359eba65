/*
 * Stand-in for the UnionPay payment plug-in's screen, which can't be had: the app starts it by the
 * action com.unionpay.upomp.bypay.paymain.PLACEHOLDER_MERCHANT_ID (declared in the manifest) with
 * the order XML as the "xml" extra. It shows the order it was given and answers unpaid: no payment
 * is made, and the activity result is RESULT_CANCELED.
 */
package com.unionpay.upomp.bypay.paymain;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PaymentScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml = getIntent().getStringExtra("xml");
		TextView text = new TextView(this);
		text.setText("UnionPay (stand-in)\nOrder: " + xml + "\nPayment: unpaid");
		setContentView(text);
		setResult(RESULT_CANCELED);
	}
}
