/*
 * Checkbox click handler that flips the mark on the system mail whose position the view's tag
 * holds.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class SystemMailClickListener implements View.OnClickListener {
	final SystemMailAdapter adapter;

	SystemMailClickListener(SystemMailAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		adapter.toggleSelection(view);
	}
}
