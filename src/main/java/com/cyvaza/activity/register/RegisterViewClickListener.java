/*
 * Click listener that passes the clicked view to RegisterActivity.openPhotoMenu.
 */
package com.cyvaza.activity.register;

import android.view.View;

class RegisterViewClickListener implements View.OnClickListener {
	final private RegisterActivity activity;

	RegisterViewClickListener(RegisterActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View v) {
		activity.openPhotoMenu(v);
	}
}
