/*
 * Dialog button handler that does nothing, so pressing its button only closes the dialog.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreNoOpDialogListener implements DialogInterface.OnClickListener
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreNoOpDialogListener(More activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dlg, int which)
	{
		// NoOp
	}
}
