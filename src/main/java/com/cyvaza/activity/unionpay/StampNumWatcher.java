/*
 * Keeps UnionPayActivity's stamp count and hint text in step with the count field on each change.
 */
package com.cyvaza.activity.unionpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.cyvaza.R;

/**
 * 印花数量输入框监听器
 *
 */
class StampNumWatcher implements TextWatcher {

	final UnionPayActivity activity;

	final String format;

	StampNumWatcher(UnionPayActivity activity, String format) {
		this.activity = activity;
		this.format = format;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int stampNum = 0;
		try {
			// Empty or non-numeric text fails here, shows a toast and leaves the count at 0.
			stampNum = Integer.parseInt(s.toString());
		} catch (NumberFormatException e) {
			Toast.makeText(activity.context, R.string.error_integer_vali, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		if (stampNum > 250) {
			Toast.makeText(activity.context, R.string.error_over_pay_limited, Toast.LENGTH_SHORT).show();
			// Clearing the field calls onTextChanged again with empty text, which takes the
			// parse-failure path.
			activity.stampNumInput.setText("");
			stampNum = 0;
		}
		activity.stampCount = stampNum;
		// The format gets the count and twice it, e.g. 3 gives 3 and 6.
		activity.hintView.setText(String.format(format, stampNum, stampNum * 2));
	}

}
