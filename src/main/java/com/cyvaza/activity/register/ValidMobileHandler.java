package com.cyvaza.activity.register;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;

/**
 * Shows the outcome of a code request: what is the server's retcode, or 0 when the request
 * could not be sent.
 */
class ValidMobileHandler extends Handler {
	final private ValidMobile activity;

	ValidMobileHandler(ValidMobile activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		int text;
		switch (msg.what) {
		case 1:
			text = R.string.send_reg_validation_sent;
			break;
		case 0:
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			text = R.string.send_reg_validation_network_error;
			break;
		case -21:
			text = R.string.register_text_register_error__21;
			break;
		case -23:
			text = R.string.send_reg_vali_num_format_error;
			break;
		default:
			text = R.string.send_reg_validation_failed;
			break;
		}
		Toast.makeText(activity.context, text, Toast.LENGTH_LONG).show();
	}
}
