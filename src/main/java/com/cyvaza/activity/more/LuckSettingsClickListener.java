/*
 * Dialog button handler that restores the luck settings defaults when the current user has no
 * usable saved custom message.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

/**
 * <b>灵缘设置类</b> - 未保存过自定义短信时恢复默认设置
 */
class LuckSettingsClickListener implements DialogInterface.OnClickListener {
	final LuckSettingsActivity activity;

	LuckSettingsClickListener(LuckSettingsActivity activity) {
		this.activity=activity;
	}


    public void onClick(DialogInterface dlg, int which) {

	String temp=activity.sessionManager.getCurrentUser().luckContent; //看有没有已经保存过的自定义短信
	
	// Resets when the box is blank and nothing was saved before, or when the saved message is an
	// empty string, whatever was typed.
	if (activity.customEditText.getText().toString()==null || (activity.customEditText.getText().toString().trim().equals("") && temp==null) || "".equals(temp)) { //假如没有保存成功过或者这次提交的没东西
		
		activity.resetToDefault();
	}
}
    
    

}
