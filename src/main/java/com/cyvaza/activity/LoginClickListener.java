package com.cyvaza.activity;

import android.view.View;

/**
 * Login's register button: opens the choice of registration type.
 */
class LoginClickListener implements View.OnClickListener {
	final Login login;

	LoginClickListener(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		login.startRegister();
	}
}
