/*
 * Click listener that delegates to RegisterActivity.closeActivity, whatever view was clicked.
 */
package com.cyvaza.activity.register;

import android.view.View;

class RegisterActionClickListener implements View.OnClickListener {
	final private RegisterActivity activity;

	RegisterActionClickListener(RegisterActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.closeActivity();
	}
}
