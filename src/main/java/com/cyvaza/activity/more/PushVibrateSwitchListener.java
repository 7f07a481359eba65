/*
 * Switch listener that stores the push vibrate setting on the current user as the string "true" or
 * "false", following the switch state.
 */
package com.cyvaza.activity.more;

import android.widget.CompoundButton;

class PushVibrateSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SocketSetting setting;
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	PushVibrateSwitchListener(SocketSetting activity) {
		this.setting = activity;


	}


	public void onCheckedChanged(CompoundButton sb, boolean checked) {
		
		if (checked) { //开启
			
			setting.userSession.getCurrentUser().socketVibrateType = "true";
			
		}
		else { //关闭
			
			setting.userSession.getCurrentUser().socketVibrateType = "false";
			
			
		}
		
	}

}
