/*
 * Waits 3000 ms on its own lock, then sends message 0 to the splash handler; an interrupt ends the
 * wait early but the message is still sent.
 */
package com.cyvaza.activity;

class SplashDelayTask implements Runnable{
	
	final Splash splash;
	
	 SplashDelayTask(Splash _splash){
		splash=_splash;
	}

	@Override
	public void run() {
		synchronized(this){
			try {
				wait(3000L);
			} catch (InterruptedException e) {
			}
			splash.handler.sendEmptyMessage(0);
		}
	}

}
