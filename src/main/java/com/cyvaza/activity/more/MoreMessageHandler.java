/*
 * Handler that reacts on the UI thread to upgrade check results for the More activity.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;

class MoreMessageHandler extends Handler
{

	final More activity;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	MoreMessageHandler(More activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Dialog 103 is dismissed for every message; codes 1 and 2 then open dialogs 100 and 101,
		// 3 shows a toast, and other codes do nothing more.
		activity.dismissDialog(103);
		switch (msg.what)
		{
		case 1:
			activity.showDialog(100);
			break;
		case 2:
			activity.showDialog(101);
			break;
		case 3:
			Toast.makeText(activity.context, R.string.no_upgrade_version,
					Toast.LENGTH_SHORT).show();
			break;
		}
		super.handleMessage(msg);
	}
}
