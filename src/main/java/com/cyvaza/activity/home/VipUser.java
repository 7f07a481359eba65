/*
 * One VIP entry parsed from the list reply's uid, pic and sex fields.
 */
package com.cyvaza.activity.home;

public class VipUser {
	
	public String uid;
	public String picUrl;
	public String sex;
	
}
