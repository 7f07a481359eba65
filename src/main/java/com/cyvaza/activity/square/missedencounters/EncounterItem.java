package com.cyvaza.activity.square.missedencounters;

/**
 * One person the user crossed, as MissedEncounters reads it. missedCount is the number of
 * encounters as text; lastMissedTime is in seconds.
 */
class EncounterItem {
	String uid;
	String sex;
	String nickname;
	int age;
	int height;
	int education;
	int income;
	int workLocation;
	int workSubLocation;
	int serviceType;
	String avatar;
	String missedCount;
	long lastMissedTime;
}
