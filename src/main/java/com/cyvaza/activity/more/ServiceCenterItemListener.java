/*
 * Item click listener for the service center list that opens the web request action for the first
 * four rows.
 */
package com.cyvaza.activity.more;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 服务中心条目单击事件处理器
 */
class ServiceCenterItemListener implements AdapterView.OnItemClickListener {
	final ServiceCenter center;
	/**
	 * 构造函数
	 * 
	 * @param center
	 */
	ServiceCenterItemListener(ServiceCenter center) {
		this.center = center;
	}
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Intent intent = null;
		// Rows 0 to 3 send the same action with flags 2 to 5, that is position plus 2; row 1, for
		// example, starts it with flags 3, and any other position starts nothing.
		switch (position) {
		case 0:
			intent=new Intent("com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
			intent.setFlags(2);
			center.startActivity(intent);
			break;
		case 1:
			intent=new Intent("com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
			intent.setFlags(3);
			center.startActivity(intent);
			break;
		case 2:
			intent=new Intent("com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
			intent.setFlags(4);
			center.startActivity(intent);
			break;
		case 3:
			intent=new Intent("com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
			intent.setFlags(5);
			center.startActivity(intent);
			break;
		}
	}

}
