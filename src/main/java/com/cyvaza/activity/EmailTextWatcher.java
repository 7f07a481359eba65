package com.cyvaza.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A changed account name empties the password field: the password typed or filled in belonged to
 * the account named before.
 */
class EmailTextWatcher implements TextWatcher {
	final Login login;

	EmailTextWatcher(Login login) {
		this.login = login;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		login.passwordInput.setText("");
	}
}
