package com.cyvaza.activity.more;

import android.content.Intent;
import android.view.View;

/**
 * Opens the service center.
 *
 */
class ServiceCenterClickListener implements View.OnClickListener {

	
	final private More more;

	ServiceCenterClickListener(More more) {
		this.more = more;
	}

	@Override
	public void onClick(View v) {
		// switch to the service center
		Intent intent = new Intent(more.context, ServiceCenter.class);
		// Started from More, so pressing back returns to More.
		more.startActivity(intent);
	}
}
