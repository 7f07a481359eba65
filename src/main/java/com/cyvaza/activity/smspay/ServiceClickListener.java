/*
 * Handles the buy-member button: opens ServiceActivity on its PAGE_DIAMOND page, reordering an
 * existing instance to the front instead of stacking a new one, then closes the pay dialog.
 */
package com.cyvaza.activity.smspay;

import android.content.Intent;
import android.view.View;

import com.cyvaza.activity.ServiceActivity;

class ServiceClickListener implements View.OnClickListener {
	
	final SmsPayDialog dialog;
	
	ServiceClickListener(SmsPayDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onClick(View v) {
		Intent intent = new Intent(dialog.context, ServiceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("page", ServiceActivity.PAGE_DIAMOND);
		dialog.context.startActivity(intent);
		dialog.dismiss();
	}
	
}
