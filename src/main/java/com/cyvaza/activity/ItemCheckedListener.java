/*
 * Passes each checkbox state change on to the owning ContactAdapter's onItemChecked, which reads
 * the checkbox's position tag to find the item to update.
 */
package com.cyvaza.activity;

import android.widget.CompoundButton;

class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ContactAdapter adapter;
	
	ItemCheckedListener(ContactAdapter _adapter){
		adapter=_adapter;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		adapter.onItemChecked(buttonView, isChecked);
	}

}
