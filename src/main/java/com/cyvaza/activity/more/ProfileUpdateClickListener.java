/*
 * Click listener that hands any click on its view to the activity's submitProfile, passing on no
 * details of the clicked view.
 */
package com.cyvaza.activity.more;

import android.view.View;

/**
 * 个人资料页底部按钮OnClick
 * 
 * 
 */
class ProfileUpdateClickListener implements View.OnClickListener {

	final MyProfileUpdateActivity activity;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	ProfileUpdateClickListener(MyProfileUpdateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.submitProfile();
	}

}
