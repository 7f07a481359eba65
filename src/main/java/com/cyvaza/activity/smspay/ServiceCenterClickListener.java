/*
 * Opens the ServiceCenter screen, bringing an existing instance to the front through the reorder
 * flag, and then closes the pay dialog.
 */
package com.cyvaza.activity.smspay;

import android.content.Intent;
import android.view.View;

import com.cyvaza.activity.more.ServiceCenter;

class ServiceCenterClickListener implements View.OnClickListener {
	
	final SmsPayDialog dialog;
	
	ServiceCenterClickListener(SmsPayDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(dialog.context, ServiceCenter.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		dialog.context.startActivity(intent);
		dialog.dismiss();
	}
	
}
