/*
 * Touch listener that returns true for each event, consuming all touches on its view so no further
 * touch handling runs.
 */
package com.cyvaza.activity.more;

import android.view.MotionEvent;
import android.view.View;

/**
 * 个人资料页的OnTouch，消费所有触摸事件
 * 
 * 
 */
class ProfileTouchListener implements View.OnTouchListener {

	final MyProfileUpdateActivity activity;


/**
 * 构造函数
 * 
 * @param activity
 */
ProfileTouchListener(MyProfileUpdateActivity activity) {
		this.activity = activity;
	}


public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
