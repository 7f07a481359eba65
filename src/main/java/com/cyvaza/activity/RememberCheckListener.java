package com.cyvaza.activity;

import android.widget.CompoundButton;

/**
 * "Log in automatically" ticked: the password must be saved, so "save password" is ticked too.
 */
class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
	final Login login;

	RememberCheckListener(Login login) {
		this.login = login;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (checked) {
			login.savePasswordCheckBox.setChecked(true);
		}
	}
}
