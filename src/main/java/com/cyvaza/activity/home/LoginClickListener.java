package com.cyvaza.activity.home;

import android.content.Intent;
import android.view.View;

import com.cyvaza.activity.Login;

class LoginClickListener implements View.OnClickListener {
    
	final HomeActivity activity;
	
	LoginClickListener(HomeActivity paramHomeActivity)
	{
	    this.activity = paramHomeActivity;
	}

	 public void onClick(View paramView)
		  {
		    // Opens the login screen, using the activity as the intent context.
		    Intent localIntent = new Intent(this.activity.activityContext, Login.class);
		    this.activity.startActivity(localIntent);
		  }
}
