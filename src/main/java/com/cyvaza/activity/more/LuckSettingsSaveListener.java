/*
 * Dialog button handler that saves the typed text as the current user's custom luck message and
 * shows it, or restores defaults when the text is blank.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;
import android.widget.Toast;

import com.cyvaza.R;

class LuckSettingsSaveListener implements DialogInterface.OnClickListener {
	
	final LuckSettingsActivity activity;

	LuckSettingsSaveListener(LuckSettingsActivity activity) {
		this.activity=activity;
	}


    public void onClick(DialogInterface dlg, int which) {
		
		String dlgContent=activity.customEditText.getText().toString();
		// Whitespace-only input such as "  " trims to empty and goes to resetToDefault.
		if (dlgContent.trim().equals("") || dlgContent==null) { //若输入内容为空
			
			activity.resetToDefault();
		}
		
		else { //若输入内容有效
			
			activity.logger.debug("edit content is "+dlgContent);
			
			// Marks the user as off the system message and past first launch before storing the
			// text, showing it on screen and confirming with a toast.
			activity.sessionManager.getCurrentUser().systemLuck="false";
			
			activity.sessionManager.getCurrentUser().isFirstLaunch="false";
			
			activity.sessionManager.getCurrentUser().luckContent=dlgContent; //保存自定义短信
			
			activity.writeBySelfContent.setText(dlgContent);
			
			Toast.makeText(activity.context, R.string.luck_settings_success, Toast.LENGTH_SHORT).show();
		}
    }
}
