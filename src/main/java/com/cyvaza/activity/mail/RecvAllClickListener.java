/*
 * Checkbox click handler that flips the selection of the row whose position the view's tag holds.
 */
package com.cyvaza.activity.mail;

import android.view.View;

class RecvAllClickListener implements View.OnClickListener {
	final RecvAllMailAdapter adapter;

	RecvAllClickListener(RecvAllMailAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		adapter.toggleSelection(view);
	}
}
