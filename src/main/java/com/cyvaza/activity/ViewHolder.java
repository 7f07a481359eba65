/*
 * Stores a contact row's name, number and checkbox views so the adapter can refill rows without
 * looking the views up again.
 */
package com.cyvaza.activity;

import android.widget.CheckBox;
import android.widget.TextView;

final class ViewHolder {
	TextView nameView; 
	TextView numberView; 
	CheckBox checkBox;
}
