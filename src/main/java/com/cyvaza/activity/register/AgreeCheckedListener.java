/*
 * Enables the register activity's submit button while the agreement check box is checked, and
 * disables it when the box is unchecked.
 */
package com.cyvaza.activity.register;

import android.widget.CompoundButton;

class AgreeCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final private RegisterActivity activity;

	AgreeCheckedListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.submitButton.setEnabled(true);
		} else {
			activity.submitButton.setEnabled(false);
		}
	}
}
