package com.cyvaza.activity;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
	final Splash splash;
	
	SplashHandler(Splash _splash){
		splash=_splash;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// Message 0 is the one SplashDelayTask sends; other codes are ignored. A splash that has
		// already finished (left, or opened the main screen itself) opens nothing.
		case 0:
			if (!splash.isFinishing()) {
				splash.openMainTab(null);
			}
			break;
		}
	}

}
