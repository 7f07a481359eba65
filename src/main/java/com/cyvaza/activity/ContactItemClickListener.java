package com.cyvaza.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.cyvaza.R;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
	final ContactPicker picker;
	
	ContactItemClickListener(ContactPicker _picker){
		picker=_picker;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,long id) {
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_item_checkbox);
		ContactItem item = (ContactItem) picker.contacts.get(position);
		// Toggles the checkbox and copies its new state into the item.
		// The list is then redrawn.
		checkBox.toggle();
		item.checked = checkBox.isChecked();
		picker.adapter.notifyDataSetChanged();
	}

}
