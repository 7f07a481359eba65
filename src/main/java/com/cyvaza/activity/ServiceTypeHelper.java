/*
 * Turns a JSON array of service type codes into one display name, taking the first code present in
 * the order 40, 38, 2, 999, whatever order the array lists them in.
 */
package com.cyvaza.activity;

import android.content.Context;
import android.content.res.Resources;

import com.cyvaza.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceTypeHelper {
	
	public static String getServiceTypeName(JSONArray jsonArray,Context context) {
		Set<Integer> set = new HashSet<Integer>();
		try {
			// A null or empty array, or one whose first entry is an empty string, leaves the set
			// empty, so no branch matches and the method returns null.
			if (jsonArray != null && jsonArray.length() != 0&&!jsonArray.getString(0).equalsIgnoreCase("")) {
				for (int i = 0; i < jsonArray.length(); i++) {
					set.add(jsonArray.getInt(i));
				}
			}
			Resources res=context.getResources();
			if (set.contains(40)) {
				return res.getString(R.string.user_service_type_diamond);
			} else if (set.contains(38)) {
				return res.getString(R.string.user_service_type_read_month);
			} else if (set.contains(2)) {
				return res.getString(R.string.user_service_type_senior);
			} else if (set.contains(999)) {
				return res.getString(R.string.user_service_type_new_reg);
			}
		} catch (JSONException e) {
			
		}
		// Reached when none of the four codes is present or when reading the array throws. For
		// example, [5,7] or an entry that is not numeric gives null.
		return null;
	}
}
