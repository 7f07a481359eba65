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
		// Message 0 is the one SplashDelayTask sends; other codes are ignored.
		case 0:
			splash.startMain(null);
			break;
		}
	}

}
