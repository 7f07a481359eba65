package com.cyvaza.activity.square.neighbors;

import org.json.JSONArray;

/**
 * One row of the neighbours list, as NeighborsAdapter.parseItem reads it from the server. id is
 * the user's uid (the key of its entry).
 */
class NeighborItem {
	Long id;
	String sex;
	boolean matchEnabled;
	String name;
	int income;
	int height;
	String distance;
	int age;
	int education;
	int workLocation;
	int workSubLocation;
	int online;
	String avatarUrl;
	JSONArray serviceTypes;
}
