package com.cyvaza.activity.more;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 条目容器
 * 
 * 
 */
final class ProfileCellHolder {

	
	/**<b>成员变量：</b> 条目图像视图
	 * 
	 */
	ImageView image;


	/**
	 * <b>成员变量：</b> 条目标题视图
	 * 
	 */
	TextView title;
	/**
	 * <b>成员变量：</b> 条目描述信息
	 * 
	 */
	TextView detail;

	/**
	 * <b>成员变量：</b>当前条目的位置
	 * 
	 */
	int position;
};
