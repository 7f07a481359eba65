/*
 * Null-tolerant helpers over org.json: parsing text to int with null or empty meaning zero, and
 * getters that return null instead of throwing, logging only type failures.
 */
package com.cyvaza.util;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	protected static Logger log = LoggerFactory.getLogger(JsonUtils.class);

	public static int parseIntOrZero(String s) {
		// Only null and "" become 0; blanks or non-numeric text still throw NumberFormatException.
		if ((s == null) || (s.equals(""))) {
			s = "0";
		}
		return Integer.parseInt(s);
	}

	public static String optString(JSONObject json, String prop) {
		String ret = null;
		// A missing property returns null without logging.
		if (json.has(prop)) {
			try {
				ret = json.getString(prop);
			} catch (JSONException e) {
				log.warn("json:" + json.toString() +  " get property:" + prop + " error!");
			}
		}
		return ret;
	} 
	
	public static JSONObject optJSONObject(JSONObject json, String prop) {
		JSONObject ret = null;
		if (json.has(prop)) {
			try {
				ret = json.getJSONObject(prop);
			} catch (JSONException e) {
				log.warn("json:" + json.toString() +  " get property:" + prop + " error!");
			}
		}
		return ret;
	} 
}
