/*
 * Holds one contact's name, number and selection flag. Equality and hash use only name and number,
 * so items that differ only in checked state count as equal.
 */
package com.cyvaza.activity;

class ContactItem {
	 String name;
	 String number;
	 boolean checked;
	final ContactPicker picker;
	 ContactItem(ContactPicker _picker){
		picker=_picker;
		checked = false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		}
		if(obj instanceof ContactItem){
			ContactItem contact=(ContactItem)obj;
			return contact.name.equals(name)&&contact.number.equals(number);
		}else{
			return false;
		}
	}

	@Override
	public int hashCode() {
		return (name+number).hashCode();
	}
	
}
