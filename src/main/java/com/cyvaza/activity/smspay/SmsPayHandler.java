package com.cyvaza.activity.smspay;

import android.os.Handler;
import android.os.Message;

/**
 * Handles the results posted by onResponse (1, or 0 when the reply can't be read) and onEvent (0)
 * on the thread that created the dialog.
 */
class SmsPayHandler extends Handler {
	
	final SmsPayDialog dialog;
	
	SmsPayHandler(SmsPayDialog dialog) {
		this.dialog = dialog;
	}
	
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// On a connection error or an unreadable reply it closes both the pay dialog and its
		// progress dialog, and sets loadFailed, which blocks sending.
		case 0:
			dialog.loadFailed = true;
			if (dialog.progressDialog != null) {
				dialog.dismiss();
				dialog.progressDialog.dismiss();
			}
			break;
		case 1:
			dialog.loadFailed = false;
			String result = (String)msg.obj;
			if (result!=null && !result.equals("")) {
				// Caches the reply under the operator selected now. With type 0 nothing is cached,
				// but the reply is still parsed.
				if (dialog.operatorType == 1) {
					SmsPayDialog.mobileSmsInfo = result;
				}else if (dialog.operatorType == 2) {
					SmsPayDialog.unicomSmsInfo = result;
				}else if (dialog.operatorType == 3) {
					SmsPayDialog.telecomSmsInfo = result;
				}
				dialog.parseSmsInfo(result);
			}
			break;
		}
	}
	
}
