/*
 * Click listener that calls RegisterActivity.submit for any view it is attached to.
 */
package com.cyvaza.activity.register;

import android.view.View;

class RegisterNextClickListener implements View.OnClickListener {
	final private RegisterActivity activity;

	RegisterNextClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submit();
	}

}
