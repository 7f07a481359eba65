/*
 * Click listener that, like SocketDialogClickListener, opens dialog 0 on the SocketSetting screen
 * for any click.
 */
package com.cyvaza.activity.more;

import android.view.View;

class SocketSettingDialogListener implements View.OnClickListener {

	final SocketSetting setting;


	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	SocketSettingDialogListener(SocketSetting activity) {
		this.setting = activity;

	}


	public void onClick(View v) {

		setting.showDialog(0);
		
	}

}
