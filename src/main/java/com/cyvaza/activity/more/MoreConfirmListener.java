/*
 * Dialog button handler that starts the upgrade download and shows dialog 102 only when the start
 * reports success.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreConfirmListener implements DialogInterface.OnClickListener
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreConfirmListener(More activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dlg, int which)
	{
		if (activity.startUpgradeDownload(activity.upgradeInfo))
		{
			activity.showDialog(102);
		}
		// Cleared whether or not the download started, so MoreDialogKeyListener stops swallowing
		// keys.
		activity.upgradeAvailable = false;

	}
}
