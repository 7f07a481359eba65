/*
 * Sends the register button's tap to HomeActivity.openRegister.
 */
package com.cyvaza.activity.home;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	
	final HomeActivity activity;
	
	
	RegisterClickListener(HomeActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(View view)
	{
		this.activity.openRegister();
	}
}
