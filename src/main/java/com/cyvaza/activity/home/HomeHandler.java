package com.cyvaza.activity.home;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Created on the activity's thread, so image callbacks update the grid and progress bar there.
 */
class HomeHandler extends Handler {
	
	final HomeActivity activity;
	
	HomeHandler(HomeActivity paramHomeActivity)
	{
	    super();
	    this.activity = paramHomeActivity;
	}
	
	  public void handleMessage(Message msg)
	  {
	    int k = msg.what;
	 
	    if (k == 1)
	    {
	      this.activity.loadPictures();
	    }
	    if (k == 2)
	    {
	      this.activity.adapter.notifyDataSetChanged();
	      // Only exactly nine loaded images marks the grid complete, which stops onPause from
	      // prefetching again.
	      if (this.activity.loadedCount == 9) {
	        this.activity.allLoaded = true;
	      }
	      if (this.activity.loadedCount == 9) {
	        this.activity.progressBar.setVisibility(View.GONE);
	      }
	    }
	    if (k == 500) {
	      this.activity.progressBar.setVisibility(View.GONE);
	    }
	  }
}
