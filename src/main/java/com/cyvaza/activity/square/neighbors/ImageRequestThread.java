/*
 * Waits about 30 milliseconds on its own monitor, then posts message 3 with its url so the handler
 * tries that portrait again.
 */
package com.cyvaza.activity.square.neighbors;

class ImageRequestThread extends Thread {
	protected String url;
	final  NeighborsAdapter adapter;
 
	ImageRequestThread(NeighborsAdapter adapter) {
	  this.adapter =adapter;	  
	}
	@Override
	public void run() {
	  synchronized (this) {
	     try {
		       wait(30);
		     } catch (InterruptedException e) {
		   }
	     this.adapter.handler.sendMessage(this.adapter.handler.obtainMessage(3, this.url));
	    
   }
 	}
}
