/*
 * Turns the activity's message codes into UI steps: 1 loads the pictures, 2 redraws the grid, and
 * 500 hides the progress bar.
 */
package com.cyvaza.activity.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HomeHandler extends Handler {
	
	final HomeActivity activity;
	
	HomeHandler(HomeActivity activity)
	{
	    super();
	    this.activity = activity;
	}
	
	  public void handleMessage(Message msg)
	  {
	    int what = msg.what;
	 
	    if (what == 1)
	    {
	      this.activity.loadPictures();
	    }
	    if (what == 2)
	    {
	      this.activity.adapter.notifyDataSetChanged();
	      // Nine placed pictures count as a complete grid; any other count keeps the bar visible.
	      if (this.activity.loadedCount == 9) {
	        this.activity.allLoaded = true;
	      }
	      if (this.activity.loadedCount == 9) {
	        this.activity.progressBar.setVisibility(View.GONE);
	      }
	    }
	    if (what == 500) {
	      this.activity.progressBar.setVisibility(View.GONE);
	    }
	  }
}
