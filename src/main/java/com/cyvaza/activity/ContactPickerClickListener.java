/*
 * Sends the picker's checked contacts by SMS: the filtered list is stored in selectedContacts
 * first, then sendSms gets it together with sendIndex.
 */
package com.cyvaza.activity;

import android.view.View;

class ContactPickerClickListener implements View.OnClickListener {
	final ContactPicker picker; 

	ContactPickerClickListener(ContactPicker picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View v) {
		picker.selectedContacts = picker.filterChecked(picker.contacts);
		picker.sendSms(picker.selectedContacts, picker.sendIndex);	    
	 }
}
