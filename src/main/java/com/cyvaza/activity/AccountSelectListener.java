package com.cyvaza.activity;

import android.view.View;
import android.widget.AdapterView;

import com.cyvaza.service.config.UserInfo;

/**
 * A saved account picked from the name list: its password is filled in when it was saved.
 */
class AccountSelectListener implements AdapterView.OnItemClickListener {
	final Login login;

	AccountSelectListener(Login login) {
		this.login = login;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = String.valueOf(parent.getItemAtPosition(position));
		for (int i = 0; i < login.savedAccounts.size(); i++) {
			UserInfo account = (UserInfo) login.savedAccounts.get(i);
			if (name.equals(account.userName) && "true".equals(account.savePassword)) {
				login.passwordInput.setText(account.password);
				login.savePasswordCheckBox.setChecked(true);
			}
		}
	}
}
