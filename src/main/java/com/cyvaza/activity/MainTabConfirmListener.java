package com.cyvaza.activity;

import android.content.DialogInterface;

class MainTabConfirmListener implements DialogInterface.OnClickListener {
	final MainTab tab; 

	MainTabConfirmListener(MainTab ground) {
		this.tab = ground; 
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// so close the user's session ...
		tab.clearSession(false, false);
		
		//stop background services
		tab.stopBackgroundServices();

		// ... and close the application.
		tab.exitProcess();
	}    	    
}
