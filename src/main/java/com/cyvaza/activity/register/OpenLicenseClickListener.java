/*
 * Opens LicenseActivity over the register screen when clicked; the license screen returns here by
 * finishing itself.
 */
package com.cyvaza.activity.register;

import android.content.Intent;
import android.view.View;

class OpenLicenseClickListener implements View.OnClickListener {
	final private RegisterActivity activity;

	OpenLicenseClickListener(RegisterActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(activity, com.cyvaza.activity.register.LicenseActivity.class);
		activity.startActivity(intent);
	}
}
