/*
 * Maps a code to its name by matching index across two parallel resource arrays; unknown or null
 * codes fall back to the first name.
 */
package com.cyvaza.util;

import android.content.Context;

import com.cyvaza.R;

public class NationalityUtil {
	
	public static String nationalityName(Context context, String code) {
		String[] codeArray = context.getResources().getStringArray(R.array.nationality_code_array);
		String[] nameArray = context.getResources().getStringArray(R.array.nationality_name_array);
		for (int i = 0; i < codeArray.length; i++) {
			if (codeArray[i].equals(code)){
				return nameArray[i];
			}
		}
		return nameArray[0];
	}

}
