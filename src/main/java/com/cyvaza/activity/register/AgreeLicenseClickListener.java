/*
 * Closes the license screen when its agree button is clicked, returning to whichever screen opened
 * it.
 */
package com.cyvaza.activity.register;

import android.view.View;

class AgreeLicenseClickListener implements View.OnClickListener {
	final private LicenseActivity activity;

	AgreeLicenseClickListener(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.finish();
	}
}
