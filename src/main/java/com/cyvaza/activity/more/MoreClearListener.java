/*
 * Dialog button handler that drops the pending upgrade info held by the More activity.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreClearListener implements DialogInterface.OnClickListener
{
	final More activity;
	
	MoreClearListener(More activity)
	{
		this.activity=activity;
	}
	
	public void onClick(DialogInterface dlg, int which)
	{
		activity.upgradeInfo=null;
	}
}
