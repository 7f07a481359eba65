/*
 * Each broadcast dismisses the picker's progress dialog if one exists, increments the picker's
 * send index, and calls sendSms with the selected contacts and that new index.
 */
package com.cyvaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ContactPickerReceiver extends BroadcastReceiver {
	
	final ContactPicker picker;
	
	ContactPickerReceiver(ContactPicker _picker){
		picker=_picker;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(picker.progressDialog!=null) {
			picker.progressDialog.dismiss();
		}
		picker.sendIndex++;
		picker.sendSms(picker.selectedContacts, picker.sendIndex);
	}

}
