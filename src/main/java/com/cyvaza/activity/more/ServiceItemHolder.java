package com.cyvaza.activity.more;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 更多服务条目
 */
final class ServiceItemHolder {
	/**
	 * 服务标题视图
	 */
	TextView title;
	
	/**
	 * 服务描述视图
	 */
	TextView description;
	/**
	 * 服务标示图像
	 */
	ImageView picture;
}
