/*
 * Click listener that does nothing, so a click on its view is handled with no effect.
 */
package com.cyvaza.activity.more;

import android.view.View;

class SocketNoOpClickListener implements View.OnClickListener {

	final SocketSetting setting;

	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	SocketNoOpClickListener(SocketSetting activity) {
		this.setting = activity;

	}


	public void onClick(View v) {

		
	}

}
