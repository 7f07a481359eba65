package com.cyvaza.activity.smspay;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.ServiceActivity;
import com.cyvaza.util.StreamUtils;

class SendClickListener implements View.OnClickListener {
	
	final SmsPayDialog dialog;
	
	SendClickListener(SmsPayDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		// After a connection error or an unreadable reply the button does nothing. Without loaded
		// data the user gets a failure toast and the dialog closes.
		if (!dialog.loadFailed) {
			if (dialog.dataLoaded) {
				// When StreamUtils.isAvailable is false, this returns without sending and leaves
				// the dialog open.
				if (!StreamUtils.isAvailable(dialog.context)) {
					return;
				}
				
				dialog.sendSms(dialog.sendMobile, dialog.sendMessage);
				dialog.logger.debug("stampCount:" + dialog.stampCount);
				// A pack of 2 or more stamps also opens the stamp page of ServiceActivity with
				// type 2.
				if(dialog.stampCount>=2 ){
					Intent intent = new Intent(dialog.context, ServiceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("page", ServiceActivity.PAGE_DEPOSIT);
					intent.putExtra("type", 2);
					dialog.context.startActivity(intent);
				}
				dialog.dismiss();
			}else {
				Toast.makeText(dialog.context, R.string.sms_pay_send_failed, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		}
	}
	
}
