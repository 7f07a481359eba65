/*
 * Switch listener that stores the push sound setting on the current user as the string "true" or
 * "false", following the switch state.
 */
package com.cyvaza.activity.more;

import android.widget.CompoundButton;

class PushSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {

	final SocketSetting setting;


	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	PushSoundSwitchListener(SocketSetting activity) {
		this.setting = activity;



	}


	public void onCheckedChanged(CompoundButton sb, boolean checked) {
		
		if (checked) { //开启
			 
			setting.userSession.getCurrentUser().socketAudioType = "true";
			
		}
		else { //关闭
			
			setting.userSession.getCurrentUser().socketAudioType = "false";

			
		}
		
	}

}
