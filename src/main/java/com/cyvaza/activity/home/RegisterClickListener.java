package com.cyvaza.activity.home;

import android.view.View;

/**
 * Forwards clicks on the register button to the activity.
 */
class RegisterClickListener implements View.OnClickListener {
	
	final HomeActivity activity;
	
	
	RegisterClickListener(HomeActivity paramHomeActivity)
	{
		this.activity = paramHomeActivity;
	}
	
	public void onClick(View paramView)
	{
		this.activity.openRegister();
	}
}
