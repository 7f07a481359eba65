/*
 * Maps work location codes to string-array resources and looks up names or positions in them. Two
 * switch methods choose, for a type code, the array of location codes and the array of location
 * names. The other methods read those arrays, or the top-level code and name arrays, through the
 * context's resources. Name lookups return an empty string for positions out of range, and index
 * lookups return -1 when nothing matches.
 */
package com.cyvaza.activity;

import android.content.Context;

import com.cyvaza.R;

public class WorkLocationHelper {
	
	/**
	 * Types 0 to 34 each have their own code array. Any other value, negatives included, falls
	 * back to array 0, so an unknown type reads type 0's codes.
	 */
	public static int getWorkLocationCodeArrayId(int workLocationCode) {
		switch(workLocationCode) {
		case 0:
			return R.array.work_location_code_array_0;
		case 1:
			return R.array.work_location_code_array_1;
		case 2:
			return R.array.work_location_code_array_2;
		case 3:
			return R.array.work_location_code_array_3;
		case 4:
			return R.array.work_location_code_array_4;
		case 5:
			return R.array.work_location_code_array_5;
		case 6:
			return R.array.work_location_code_array_6;
		case 7:
			return R.array.work_location_code_array_7;
		case 8:
			return R.array.work_location_code_array_8;
		case 9:
			return R.array.work_location_code_array_9;
		case 10:
			return R.array.work_location_code_array_10;
		case 11:
			return R.array.work_location_code_array_11;
		case 12:
			return R.array.work_location_code_array_12;
		case 13:
			return R.array.work_location_code_array_13;
		case 14:
			return R.array.work_location_code_array_14;
		case 15:
			return R.array.work_location_code_array_15;
		case 16:
			return R.array.work_location_code_array_16;
		case 17:
			return R.array.work_location_code_array_17;
		case 18:
			return R.array.work_location_code_array_18;
		case 19:
			return R.array.work_location_code_array_19;
		case 20:
			return R.array.work_location_code_array_20;
		case 21:
			return R.array.work_location_code_array_21;
		case 22:
			return R.array.work_location_code_array_22;
		case 23:
			return R.array.work_location_code_array_23;
		case 24:
			return R.array.work_location_code_array_24;
		case 25:
			return R.array.work_location_code_array_25;
		case 26:
			return R.array.work_location_code_array_26;
		case 27:
			return R.array.work_location_code_array_27;
		case 28:
			return R.array.work_location_code_array_28;
		case 29:
			return R.array.work_location_code_array_29;
		case 30:
			return R.array.work_location_code_array_30;
		case 31:
			return R.array.work_location_code_array_31;
		case 32:
			return R.array.work_location_code_array_32;
		case 33:
			return R.array.work_location_code_array_33;
		case 34:
			return R.array.work_location_code_array_34;
		default:
			return R.array.work_location_code_array_0;
		}
	}
	
	/**
	 * Same mapping for name arrays, but the fallback is a separate array 35 rather than array 0.
	 * For example, the type 36 that getWorkLocationNameByCode can substitute resolves here to name
	 * array 35.
	 */
	public static int getWorkLocationNameArrayId(int workLocationCode) {
		
		switch(workLocationCode) {
		case 0:
			return R.array.work_location_name_array_0;
		case 1:
			return R.array.work_location_name_array_1;
		case 2:
			return R.array.work_location_name_array_2;
		case 3:
			return R.array.work_location_name_array_3;
		case 4:
			return R.array.work_location_name_array_4;
		case 5:
			return R.array.work_location_name_array_5;
		case 6:
			return R.array.work_location_name_array_6;
		case 7:
			return R.array.work_location_name_array_7;
		case 8:
			return R.array.work_location_name_array_8;
		case 9:
			return R.array.work_location_name_array_9;
		case 10:
			return R.array.work_location_name_array_10;
		case 11:
			return R.array.work_location_name_array_11;
		case 12:
			return R.array.work_location_name_array_12;
		case 13:
			return R.array.work_location_name_array_13;
		case 14:
			return R.array.work_location_name_array_14;
		case 15:
			return R.array.work_location_name_array_15;
		case 16:
			return R.array.work_location_name_array_16;
		case 17:
			return R.array.work_location_name_array_17;
		case 18:
			return R.array.work_location_name_array_18;
		case 19:
			return R.array.work_location_name_array_19;
		case 20:
			return R.array.work_location_name_array_20;
		case 21:
			return R.array.work_location_name_array_21;
		case 22:
			return R.array.work_location_name_array_22;
		case 23:
			return R.array.work_location_name_array_23;
		case 24:
			return R.array.work_location_name_array_24;
		case 25:
			return R.array.work_location_name_array_25;
		case 26:
			return R.array.work_location_name_array_26;
		case 27:
			return R.array.work_location_name_array_27;
		case 28:
			return R.array.work_location_name_array_28;
		case 29:
			return R.array.work_location_name_array_29;
		case 30:
			return R.array.work_location_name_array_30;
		case 31:
			return R.array.work_location_name_array_31;
		case 32:
			return R.array.work_location_name_array_32;
		case 33:
			return R.array.work_location_name_array_33;
		case 34:
			return R.array.work_location_name_array_34;
		default:
			return R.array.work_location_name_array_35;
		}
	
	}
	/**
	 * Returns the position of the first entry in the top-level code array that equals locationCode
	 * ignoring case, or -1 if none does. A null code matches nothing, because equalsIgnoreCase
	 * returns false for null.
	 */
	public static   int indexOfWorkLocationCode(Context context,String locationCode) {
		String[] codeArray=context.getResources().getStringArray(R.array.work_location_code_array);
		for(int i=0;i<codeArray.length;i++) {
			if(codeArray[i].equalsIgnoreCase(locationCode)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the top-level name at position code, or an empty string when code is negative or
	 * past the end; for example, the -1 from indexOfWorkLocationCode gives an empty string.
	 */
	public static   String getWorkLocationName(Context context,int code) {
		String[] nameArray=context.getResources().getStringArray(R.array.work_location_array);
		return (code >=0&&code < nameArray.length) ? nameArray[code]:"";
	}
	
	/**
	 * Chooses the name array for the type, then returns the entry at workLocationCode, or an empty
	 * string when that position is out of range.
	 */
	public static   String getWorkLocationNameByCode(Context context,int workLocationTypeCode,int workLocationCode,boolean specialFlag) {
		// With the flag set, types 0, 1, 8 and 21 fall through to type 36, which the name-array
		// switch sends to its default array 35; other types stay as they are. For example, type 8
		// with the flag reads name array 35, and without it reads name array 8.
		if(specialFlag){
			switch(workLocationTypeCode) {
			case 0:
			case 1:
			case 8:
			case 21:
				workLocationTypeCode=36;
			}
		}
		String[] nameArray=context.getResources().getStringArray(getWorkLocationNameArrayId(workLocationTypeCode));
		return (workLocationCode >=0&&workLocationCode < nameArray.length) ? nameArray[workLocationCode]:"";
	}
	
	/**
	 * Searches the code array chosen for the type, not a name array, for locationName, ignoring
	 * case, and returns the first matching position or -1. Unknown types search code array 0.
	 */
	public static   int indexOfWorkLocationName(Context context,int workLocationTypeCode,String locationName) {
		String[] codeArray=context.getResources().getStringArray(getWorkLocationCodeArrayId(workLocationTypeCode));
		for(int i=0;i<codeArray.length;i++) {
			if(codeArray[i].equalsIgnoreCase(locationName)) {
				return i;
			}
		}
		return -1;
	}
}
