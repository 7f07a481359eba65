package com.cyvaza.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The login button: the soft keyboard goes away, then the sign-in starts.
 */
class HideKeyboardClickListener implements View.OnClickListener {
	final Login login;

	HideKeyboardClickListener(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) login
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		login.login();
	}
}
