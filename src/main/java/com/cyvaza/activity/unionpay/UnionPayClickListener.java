/*
 * Routes clicks on the payment screen by view id: submit requests an order, the card-type label
 * opens a help page in the browser, other views are ignored.
 */
package com.cyvaza.activity.unionpay;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvaza.R;

/**
 * 银联支付页面控件点击监听器
 *
 */
class UnionPayClickListener implements View.OnClickListener {

	final UnionPayActivity activity;

	UnionPayClickListener(UnionPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_pay_submit: {
			activity.requestPayOrder();
			break;
		}
		case R.id.supported_card_type: {
			Uri uri = Uri.parse("http://online.unionpay.com/static/help/detail_36.html");
			// ACTION_VIEW lets the system pick an app for the web address.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

}
