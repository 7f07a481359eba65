/*
 * Holds one parsed search result, filled by the adapters from the server's user object and read by
 * the search screen.
 */
package com.cyvaza.activity.search;

import org.json.JSONArray;

class SearchResultItem {
	public Long uid;
	public String nickname;
	public String sex;
	public int age;
	public int height;
	public String city;
	public String distance;
	/**
	 * Defaults to true; the parser and profile results may turn it off.
	 */
	public boolean matchEnabled = true;
	public int avatarUrl;
	public int photoId;
	public String photoName;
	public int marriageStatus;
	public int education;
	public int income;
	public int onlineStatus;
	public JSONArray services;
}
