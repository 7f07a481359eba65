/*
 * Opens the Login activity when the home screen's login button is tapped.
 */
package com.cyvaza.activity.home;

import android.content.Intent;
import android.view.View;

import com.cyvaza.activity.Login;

class LoginClickListener implements View.OnClickListener {
    
	final HomeActivity activity;
	
	LoginClickListener(HomeActivity activity)
	{
	    this.activity = activity;
	}

	 public void onClick(View view)
		  {
		    Intent intent = new Intent(this.activity.activityContext, Login.class);
		    this.activity.startActivity(intent);
		  }
}
