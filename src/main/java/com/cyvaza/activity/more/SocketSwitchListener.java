/*
 * Switch listener that stores the push on flag on the current user as "true" or "false" and then
 * enables or disables the time setting to match.
 */
package com.cyvaza.activity.more;

import android.widget.CompoundButton;

class SocketSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SocketSetting setting;


	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	SocketSwitchListener(SocketSetting activity) {
		this.setting = activity;

	}


	public void onCheckedChanged(CompoundButton sb, boolean checked) {

		if (checked) { //开启推送
			 
			setting.userSession.getCurrentUser().socketIson = "true";
			setting.enableTimeSetting();
		}
		else { //关闭推送
			
			setting.userSession.getCurrentUser().socketIson = "false";
			setting.disableTimeSetting();
			
		}
		
	}

}
