/*
 * Turns the order reply into a launch of the payment plugin: UnionPayActivity posts messages here,
 * and only what 501 carries the reply text.
 */
package com.cyvaza.activity.unionpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.upomp.bypay.util.UPOMP;
import com.unionpay.upomp.bypay.util.Utils;

/**
 * 处理订单请求结果，启动银联支付控件
 *
 */
class PayResultHandler extends Handler {

	final UnionPayActivity activity;

	PayResultHandler(UnionPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message, including 500 from a connection error, closes the dialog opened by
		// requestPayOrder.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}

		switch (msg.what) {
		case 501: {
			// Newlines are removed before the XML is logged and sent on.
			String xml = ((String)msg.obj).replace("\n", "");
			activity.logger.log(xml);

			Utils.setPackageName("com.cyvaza");
			// 初始化支付控件
			UPOMP.init();
			Intent intent = new Intent("com.unionpay.upomp.bypay.paymain.PLACEHOLDER_MERCHANT_ID");
			final Bundle data = new Bundle();
			data.putString("xml", xml);
			intent.putExtras(data);
			activity.startActivity(intent);
			activity.finish();

			break;
		}
		default:
			break;
		}
	}

}
