/*
 * Dialog button handler that opens the More activity's context menu for its header view, whichever
 * button was pressed.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreContextMenuListener implements DialogInterface.OnClickListener
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreContextMenuListener(More activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dlg, int which)
	{

		activity.openContextMenu(activity.headerView);
	}
}
