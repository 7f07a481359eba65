/*
 * Key handler for More dialogs that consumes every key while an upgrade is flagged available.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MoreDialogKeyListener implements DialogInterface.OnKeyListener
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreDialogKeyListener(More activity)
	{
		this.activity = activity;
	}

	public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
	{
		// Returning true swallows the key, Back included, so the dialog cannot be closed from the
		// keyboard until the flag is cleared.
		return activity.upgradeAvailable;
	}
}
