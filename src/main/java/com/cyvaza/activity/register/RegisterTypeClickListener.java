package com.cyvaza.activity.register;

import android.content.Intent;
import android.view.View;

/**
 * The two rows of RegisterType: e-mail opens the form, mobile opens the number validation. A SIM
 * whose own number is a valid mobile goes to the form with that number, which needs no code.
 */
class RegisterTypeClickListener implements View.OnClickListener {
	final private RegisterType activity;

	RegisterTypeClickListener(RegisterType activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, RegisterActivity.class);
		if (v == activity.mobileOption) {
			if (activity.isValidMobile(activity.phoneNumber)) {
				intent.putExtra("isEmail", false);
				intent.putExtra("telNum", activity.phoneNumber);
				intent.putExtra("needValid", false);
			} else {
				intent.setClass(activity, ValidMobile.class);
			}
		}
		activity.startActivity(intent);
	}
}
