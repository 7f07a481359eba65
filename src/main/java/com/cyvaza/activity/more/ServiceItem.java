/*
 * Data for one row drawn by ServiceItemAdapter, tied to the ServiceCenter that owns it.
 */
package com.cyvaza.activity.more;

import android.graphics.drawable.Drawable;

/**
 * 更多服务个项目
 */
public class ServiceItem {
	/**
	 * 构造函数
	 * @param center
	 */
	protected ServiceItem(ServiceCenter center)
	{
		this.center=center;
	}
	ServiceCenter center;
	Drawable icon;
	String title;
	String description;

}
