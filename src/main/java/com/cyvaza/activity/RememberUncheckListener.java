package com.cyvaza.activity;

import android.widget.CompoundButton;

/**
 * "Save password" unticked: automatic login, which needs the saved password, is unticked too.
 */
class RememberUncheckListener implements CompoundButton.OnCheckedChangeListener {
	final Login login;

	RememberUncheckListener(Login login) {
		this.login = login;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (!checked) {
			login.autoLoginCheckBox.setChecked(false);
		}
	}
}
