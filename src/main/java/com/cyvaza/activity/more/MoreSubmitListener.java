/*
 * Dialog button handler that starts the upgrade download and then drops the upgrade info, whatever
 * the start returned.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreSubmitListener implements DialogInterface.OnClickListener
{
	final More activity;
	
	MoreSubmitListener(More activity)
	{
		this.activity=activity;
	}
	public void onClick(DialogInterface dlg, int which)
	{
		activity.startUpgradeDownload(activity.upgradeInfo);
		activity.upgradeInfo=null;
	}
}
