package com.cyvaza.activity.mail;

import org.json.JSONObject;

/**
 * The correspondent's profile summary on the mail read screen, filled from uic/infoquery.php and
 * distance.php by MailReadHandler.
 */
public class MailUserInfo {
	public String nickname;
	public int age;
	public String location;
	public int income;
	public int education;
	public int height;
	public int weight;
	public int occupation;
	public int belief;
	public int onlineStatus;
	public String avatarUrl;
	public JSONObject distanceJson;
}
