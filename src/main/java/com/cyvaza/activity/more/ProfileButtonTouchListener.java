/*
 * Touch listener that returns true for each event, so the views it is set on consume all touches
 * and their own touch and click handling never runs.
 */
package com.cyvaza.activity.more;

import android.view.MotionEvent;
import android.view.View;

/**
 * 个人资料页的OnTouch，消费所有触摸事件
 * 
 * 
 */
class ProfileButtonTouchListener implements View.OnTouchListener {

	final MyProfileUpdateActivity activity;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	ProfileButtonTouchListener(MyProfileUpdateActivity activity) {
		this.activity = activity;
	}


	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
