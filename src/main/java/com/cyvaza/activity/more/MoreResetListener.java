/*
 * Dialog button handler that switches to the home tab, then calls logoutAndClear and finally
 * exitApp, in that order.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class MoreResetListener implements DialogInterface.OnClickListener
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreResetListener(More activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dlg, int which)
	{

		activity.showHomeTab(false, false);

		activity.logoutAndClear();
		activity.exitApp();
	}
}
