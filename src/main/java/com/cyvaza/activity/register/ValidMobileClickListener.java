package com.cyvaza.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

/**
 * "validate" asks the server to send a code to the typed number (the reply goes to
 * ValidMobile.onResponse); "next" opens the form with the number and the typed code, which the
 * server checks with the registration.
 */
class ValidMobileClickListener implements View.OnClickListener {
	final private ValidMobile activity;

	ValidMobileClickListener(ValidMobile activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String mobile = activity.mobileInput.getText().toString().trim();
		if (!RegisterActivity.patternRegisterTelNum(mobile)) {
			Toast.makeText(activity.context, R.string.send_reg_vali_num_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		if (v == activity.validateButton) {
			activity.progressDialog = ProgressDialog.show(activity.context, "",
					activity.getString(R.string.send_reg_validation_sending));
			activity.requestSender.parseText(activity.self, new String[] { "reg/send_validation.php?",
					"mobile=" + mobile }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
			return;
		}
		String code = activity.validCodeInput.getText().toString().trim();
		if (!RegisterActivity.patternRegisterValidationCode(code)) {
			Toast.makeText(activity.context, R.string.send_reg_validation_code_format_error, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(activity, RegisterActivity.class);
		intent.putExtra("isEmail", false);
		intent.putExtra("telNum", mobile);
		intent.putExtra("needValid", true);
		intent.putExtra("validationCode", code);
		activity.startActivity(intent);
	}
}
