package com.cyvaza.activity.match;

import org.json.JSONObject;

/**
 * A user's profile as uic/infoquery.php gives it: MatchUtils.parseProfile fills it from the
 * numbered "userinfo" keys (noted at each field) and ProfileActivity shows it. Codes are indexes
 * into the profile arrays as OptionLookup and ProfileActivity read them.
 */
public class MatchProfile {
	public String uid;
	/** 2: "m" or "f". */
	public String sex;
	/** 3 */
	public String nickname;
	/** 231: the self-introduction. */
	public String description;
	/** 221: the portrait's address. */
	public String avatarUrl;
	/** 184: a company type code, as text. */
	public String companyType;
	/** 145 */
	public String companyName;
	/** 175 */
	public String importantPerson;
	/** 176 */
	public String importantReason;
	/** 74: a nationality_code_array code. */
	public String nationality;
	/** 5; then the last login (seconds) from uic/get_lastlogin_time.php. */
	public String lastActiveTime;
	/** distance.php's reply. */
	public JSONObject distanceInfo;

	/** 137: -1, -10 or 10 show the black-list notice. */
	public int errorCode;
	/** 6, 105 */
	public int birthYear, birthMonth;
	/** 112: cm. */
	public int height;
	/** 4 */
	public int marriage;
	/** 104, 114: codes 10, 20, ... */
	public int education, income;
	/** 206: 1 online, 0 offline. */
	public int onlineStatus;
	/** 111, 147, 116, 121, 122 */
	public int nation, zodiac, bloodType, house, auto;
	/** 100, 101: work_location codes. */
	public int workLocation, workSubLocation;
	/** 149, 148 */
	public int registeredLocation, registeredSubLocation;
	/** 150, 151 */
	public int birthLocation, birthSubLocation;
	/** The partner asked for: 127, 128 age; 129, 130 height; 132, 133 search_location codes. */
	public int matchAgeMin, matchAgeMax, matchHeightMin, matchHeightMax;
	public int searchLocation, searchSubLocation;
	/** 135, 131, 134, 136 */
	public int searchEducation, searchMarriage, certified, avatar;
	/** 156: codes 10, 20, ... */
	public int appearanceScore;
	/** 182, 113, 181, 180, 120, 179 */
	public int faceType, bestPart, hairColor, bodyType, hairstyle, eyeColor;
	/** 153: kg. */
	public int weight;
	/** 124, 117, 186, 103, 185, 102, 163 */
	public int industry, workStatus, mostCost, smoke, drink, romance, parentTogether;
	/** 119: codes 10, 20, ... */
	public int incomeDesc;
	/** 123, 155, 154, 146, 152, 162 */
	public int professional, liveCustom, exercise, siblingRanking, belief, childrenWant;
	/** 187: the year of schooling; 160: a university_array.txt id. */
	public int schoolYear, university;
	/** 158, 161, 171: 1-based indexes into the tag, language and skill arrays. */
	public int[] tag, language, skill;
}
