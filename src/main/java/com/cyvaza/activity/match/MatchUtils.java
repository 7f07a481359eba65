/*
 * Static helpers for the match screen: scaling a decoded image to cover a target box, unhooking a
 * view tree's background callbacks and children, lenient JSON readers, and parseProfile, which
 * copies numbered JSON keys into a MatchProfile. The lenient readers turn missing or bad values
 * into 0 or "0", so parseProfile mostly fills defaults. Only its direct getJSONArray calls and
 * parseInt can stop it early.
 */
package com.cyvaza.activity.match;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;

public class MatchUtils {

	static Logger logger = LoggerFactory.getLogger(MatchUtils.class);


	// Decodes the stream and scales it so that it covers w x (h + 12), keeping the aspect ratio.
	public static Bitmap scaleBitmap(Bitmap bm, InputStream is, int w, int h) {
		// decodeStream gives null for unreadable data, and that null is returned without scaling.
		Bitmap b = BitmapFactory.decodeStream(is);
		if (b != null) {
			Bitmap bt = b;
			int bw = b.getWidth();
			int bh = b.getHeight();
			int dbw = w;
			int dbh = h + 12;
			int finalw = dbw;
			int finalh = dbh;

			// Compares how far each side exceeds the box; the relatively smaller side is fitted
			// exactly and the other overflows. Example: a 200x100 image with w 100 and h 88 gives
			// a 100x100 box. The ratios are 2.0 against 1.0, so the height becomes 100 and the
			// width becomes 200/100*100 = 200.
			if (bw * 1.0f / (dbw * 1.0f) > (bh * 1.0f / (dbh * 1.0f))) {
				finalw = (int) (bw / (bh * 1.0f) * (dbh * 1.0f));
				finalh = dbh;
			} else {
				finalw = dbw;
				finalh = (int) (bh / (bw * 1.0f) * (dbw * 1.0f));
			}

			// The two factors differ only by the int truncation above, so the aspect ratio is
			// kept.
			float sx = finalw * 1.0F / ((float) bw * 1.0f);
			float sy = finalh * 1.0F / ((float) bh * 1.0f);
			Matrix m = new Matrix();
			m.postScale(sx, sy);
			Bitmap sbit = Bitmap.createBitmap(bt, 0, 0, bw, bh, m, true);
			b.recycle();
			bt = sbit;
			b = bt;
		}
		return b;

	}
	

	/**
	 * Recursively clears the callback on each view's background drawable, visits every child, then
	 * empties the group with removeAllViews. Any exception from removeAllViews is swallowed.
	 */
	protected static void recycleView(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}

		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				recycleView(((ViewGroup) v).getChildAt(i));
			}
			try {
				((ViewGroup) v).removeAllViews();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns obj's int at index, or 0 when the key is missing or not numeric, so a stored 0 and
	 * an absent key look the same.
	 */
	public static int getIntFromJSON(JSONObject obj, String index) {

		int res = 0;
		try {
			res = obj.getInt(index);
		} catch (JSONException e) {
		}

		return res;
	}

	/**
	 * Returns the string at index, or "0" when the key is missing (that case is logged) or holds
	 * one of the spellings null, <null> or (null). Callers test for "0" to detect absent values.
	 */
	public static String getStringFromJSON(JSONObject obj, String index) {
		String se = null;
		try {
			se = obj.getString(index);
		} catch (JSONException e) {
			logger.error("split detailUserInfo  in getStringFromJSON : ", e);
			return "0";
		}
		if (se != null
				&& (se.equals("null") || se.equals("<null>") || se
						.equals("(null)")))
			se = "0";
		return se;

	}

	/**
	 * Fills item in place and returns the same instance. Fields are set in order: a JSONException
	 * from a strict read (keys 161 and 171) stops the rest, and later fields keep whatever
	 * they held before.
	 */
	public static MatchProfile parseProfile(MatchProfile item, JSONObject profileJson) {
		try {

			// Keys are numeric field codes turned into strings; each lenient read overwrites its
			// field, even when the value is only the 0 or "0" default.
			item.marriage = getIntFromJSON(profileJson,
					String.valueOf(4));
			item.nickname = getStringFromJSON(profileJson,
					String.valueOf(3));
			item.sex = getStringFromJSON(profileJson,
					String.valueOf(2));
			item.birthMonth = getIntFromJSON(profileJson,
					String.valueOf(105));
			item.lastActiveTime = getStringFromJSON(profileJson,
					String.valueOf(5));
			item.birthYear = getIntFromJSON(profileJson,
					String.valueOf(6));
			item.height = getIntFromJSON(profileJson,
					String.valueOf(112));
			item.education = getIntFromJSON(profileJson,
					String.valueOf(104));
			item.workLocation = getIntFromJSON(profileJson,
					String.valueOf(100));
			item.workSubLocation = getIntFromJSON(profileJson,
					String.valueOf(101));
			item.income = getIntFromJSON(profileJson,
					String.valueOf(114));
			item.description = getStringFromJSON(profileJson,
					String.valueOf(231));
			item.matchAgeMin = getIntFromJSON(profileJson,
					String.valueOf(127));
			item.matchAgeMax = getIntFromJSON(profileJson,
					String.valueOf(128));
			item.matchHeightMin = getIntFromJSON(profileJson,
					String.valueOf(129));
			item.matchHeightMax = getIntFromJSON(profileJson,
					String.valueOf(130));
			item.searchMarriage = getIntFromJSON(profileJson,
					String.valueOf(131));
			item.searchLocation = getIntFromJSON(profileJson,
					String.valueOf(132));
			item.searchSubLocation = getIntFromJSON(profileJson,
					String.valueOf(133));
			item.certified = getIntFromJSON(profileJson,
					String.valueOf(134));
			item.searchEducation = getIntFromJSON(profileJson,
					String.valueOf(135));
			item.avatar = getIntFromJSON(profileJson,
					String.valueOf(136));
			item.errorCode = getIntFromJSON(profileJson,
					String.valueOf(137));
			item.onlineStatus = getIntFromJSON(profileJson,
					String.valueOf(206));
			item.avatarUrl = getStringFromJSON(profileJson,
					String.valueOf(221));
			item.nation = getIntFromJSON(profileJson,
					String.valueOf(111));
			item.bloodType = getIntFromJSON(profileJson,
					String.valueOf(116));
			// A missing or non-numeric value yields 0, like its neighbours.
			item.house = getIntFromJSON(profileJson,
					String.valueOf(121));
			item.auto = getIntFromJSON(profileJson,
					String.valueOf(122));
			item.workStatus = getIntFromJSON(profileJson,
					String.valueOf(117));

			// Failures here are contained locally. tag keeps its old value and parsing
			// continues.
			try{
				JSONArray tmpjsoni = profileJson.getJSONArray(String.valueOf(158));
				int tmpi[] = new int[tmpjsoni.length()];

				for (int x = 0; x < tmpi.length; x++) {
					tmpi[x] = tmpjsoni.getInt(x);
				}
				item.tag = tmpi;
			}
			catch(Exception e){
				
			}
			
			

			item.industry = getIntFromJSON(profileJson,
					String.valueOf(124));
			item.registeredSubLocation = getIntFromJSON(profileJson,
					String.valueOf(148));
			item.registeredLocation = getIntFromJSON(profileJson,
					String.valueOf(149));
			item.zodiac = getIntFromJSON(profileJson,
					String.valueOf(147));
			item.professional = getIntFromJSON(profileJson,
					String.valueOf(123));
			item.siblingRanking = getIntFromJSON(profileJson,
					String.valueOf(146));
			item.bestPart = getIntFromJSON(profileJson,
					String.valueOf(113));
			item.hairColor = getIntFromJSON(profileJson,
					String.valueOf(181));
			item.eyeColor = getIntFromJSON(profileJson,
					String.valueOf(179));
			item.companyType = getStringFromJSON(profileJson,
					String.valueOf(184)).trim();
			item.nationality = getStringFromJSON(profileJson,
					String.valueOf(74));
			item.bodyType = getIntFromJSON(profileJson,
					String.valueOf(180));
			String dateString = getStringFromJSON(profileJson,
					String.valueOf(160));
			// Key 160 is read a second time for parsing. Non-numeric text there makes
			// Integer.parseInt throw NumberFormatException, which the JSONException catch does not
			// cover, so it leaves parseProfile.
			item.university = (Integer
					.parseInt(dateString
							.equals("null") ? "0" : getStringFromJSON(profileJson,
									String.valueOf(160))));

			item.belief = getIntFromJSON(profileJson,
					String.valueOf(152));
			item.birthLocation = getIntFromJSON(profileJson,
					String.valueOf(150));
			item.birthSubLocation = getIntFromJSON(profileJson,
					String.valueOf(151));
			item.childrenWant = getIntFromJSON(profileJson,
					String.valueOf(162));
			String tmp = getStringFromJSON(profileJson,
					String.valueOf(161));

			// A "0" from the reader, whether from a missing key, a null spelling or a stored 0,
			// sets language to null. Any other value is re-read as an array.
			if (tmp.equals("0"))
				item.language = null;
			else {
				JSONArray tmpjson = profileJson.getJSONArray(String.valueOf(161));
				int tmpi[] = new int[tmpjson.length()];

				for (int i = 0; i < tmpi.length; i++) {
					tmpi[i] = tmpjson.getInt(i);
				}
				item.language = tmpi;
			}

			item.liveCustom = getIntFromJSON(profileJson,
					String.valueOf(155));
			item.faceType = getIntFromJSON(profileJson,
					String.valueOf(182));
			item.romance = getIntFromJSON(profileJson,
					String.valueOf(102));
			item.smoke = getIntFromJSON(profileJson,
					String.valueOf(103));
			item.drink = getIntFromJSON(profileJson,
					String.valueOf(185));
			item.mostCost = getIntFromJSON(profileJson,
					String.valueOf(186));
			item.companyName = getStringFromJSON(profileJson,
					String.valueOf(145));

			String logintime = getStringFromJSON(profileJson,
					String.valueOf(187));
			// Same rule as university: null spellings give 0, and other non-numeric text throws
			// NumberFormatException out of the method.
			item.schoolYear = Integer
					.parseInt(logintime != null && (logintime
							.equals("null") || logintime.equals("<null>")) ? "0"
							: logintime);

			item.appearanceScore = getIntFromJSON(profileJson,
					String.valueOf(156));
			item.weight = getIntFromJSON(profileJson,
					String.valueOf(153));
			item.parentTogether = getIntFromJSON(profileJson,
					String.valueOf(163));
			item.incomeDesc = getIntFromJSON(profileJson,
					String.valueOf(119));
			item.exercise = getIntFromJSON(profileJson,
					String.valueOf(154));
			item.hairstyle = getIntFromJSON(profileJson,
					String.valueOf(120));
			// A "0" from the reader becomes empty text, so a missing key and a stored 0 both yield
			// "".
			item.importantPerson = (getStringFromJSON(profileJson,
					String.valueOf(175)).equals("0") ? ""
					: getStringFromJSON(profileJson,
							String.valueOf(175)));
			item.importantReason = (getStringFromJSON(profileJson,
					String.valueOf(176)).equals("0") ? ""
					: getStringFromJSON(profileJson,
							String.valueOf(176)));
			// The last strict read: a missing or non-array value leaves only skill
			// unchanged.
			JSONArray idcardJson = profileJson.getJSONArray(String.valueOf(171));
			int idcardValues[] = new int[idcardJson.length()];
			for (int y = 0; y < idcardValues.length; y++) {
				idcardValues[y] = idcardJson.getInt(y);
			}
			item.skill = idcardValues;
		} catch (JSONException e) {
		}
		return item;
	}

}
