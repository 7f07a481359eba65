/*
 * Turns integer categories and positions into entries of Android string-array resources holding
 * location codes and names, in two parallel families, work and search, and also searches those
 * arrays for a matching entry. The *Res methods pick an R.array id for a category. The getters
 * load that array from the Context's resources and index it. The find methods scan it without
 * regard to case and return the first matching index, or -1. Bad input is absorbed instead of
 * thrown: code getters fall back to position 0, name getters return "", and unknown categories
 * fall to a default array. No state is kept and every call reloads its array, so the methods can
 * be called in any order.
 */
package com.cyvaza.util;

import android.content.Context;

import com.cyvaza.R;

/**
 * All members are static and the class has no fields, so it is used without an instance.
 */
public class LocationLookup{

	/**
	 * Maps categories 0–34 to their work code arrays. Any other value, negative or too large,
	 * reaches the default and reads category 0's codes, so a bad category quietly yields category
	 * 0 data instead of failing.
	 */
	public static int workLocationCodeRes(int category){
		switch(category){
		case 0:
			return  R.array.work_location_code_array_0;
		case 1:
			return  R.array.work_location_code_array_1;
		case 2:
			return  R.array.work_location_code_array_2;
		case 3:
			return  R.array.work_location_code_array_3;
		case 4:
			return  R.array.work_location_code_array_4;
		case 5:
			return  R.array.work_location_code_array_5;
		case 6:
			return  R.array.work_location_code_array_6;
		case 7:
			return  R.array.work_location_code_array_7;
		case 8:
			return  R.array.work_location_code_array_8;
		case 9:
			return  R.array.work_location_code_array_9;
		case 10:
			return  R.array.work_location_code_array_10;
		case 11:
			return  R.array.work_location_code_array_11;
		case 12:
			return  R.array.work_location_code_array_12;
		case 13:
			return  R.array.work_location_code_array_13;
		case 14:
			return  R.array.work_location_code_array_14;
		case 15:
			return  R.array.work_location_code_array_15;
		case 16:
			return  R.array.work_location_code_array_16;
		case 17:
			return  R.array.work_location_code_array_17;
		case 18:
			return  R.array.work_location_code_array_18;
		case 19:
			return  R.array.work_location_code_array_19;
		case 20:
			return  R.array.work_location_code_array_20;
		case 21:
			return  R.array.work_location_code_array_21;
		case 22:
			return  R.array.work_location_code_array_22;
		case 23:
			return  R.array.work_location_code_array_23;
		case 24:
			return  R.array.work_location_code_array_24;
		case 25:
			return  R.array.work_location_code_array_25;
		case 26:
			return  R.array.work_location_code_array_26;
		case 27:
			return  R.array.work_location_code_array_27;
		case 28:
			return  R.array.work_location_code_array_28;
		case 29:
			return  R.array.work_location_code_array_29;
		case 30:
			return  R.array.work_location_code_array_30;
		case 31:
			return  R.array.work_location_code_array_31;
		case 32:
			return  R.array.work_location_code_array_32;
		case 33:
			return  R.array.work_location_code_array_33;
		case 34:
			return  R.array.work_location_code_array_34;
		default:
			return  R.array.work_location_code_array_0;
		}
		
	}
	
	/**
	 * Maps categories 0–34 to their work name arrays, but the default picks name array 35, not
	 * array 0. So 35, 36 and every other out-of-range value all read array 35, and the 36 that
	 * getWorkLocationNameInCategory substitutes lands there too.
	 */
	public static int workLocationNameRes(int category){
		switch(category){
		case 0:
			return  R.array.work_location_name_array_0;
		case 1:
			return  R.array.work_location_name_array_1;
		case 2:
			return  R.array.work_location_name_array_2;
		case 3:
			return  R.array.work_location_name_array_3;
		case 4:
			return  R.array.work_location_name_array_4;
		case 5:
			return  R.array.work_location_name_array_5;
		case 6:
			return  R.array.work_location_name_array_6;
		case 7:
			return  R.array.work_location_name_array_7;
		case 8:
			return  R.array.work_location_name_array_8;
		case 9:
			return  R.array.work_location_name_array_9;
		case 10:
			return  R.array.work_location_name_array_10;
		case 11:
			return  R.array.work_location_name_array_11;
		case 12:
			return  R.array.work_location_name_array_12;
		case 13:
			return  R.array.work_location_name_array_13;
		case 14:
			return  R.array.work_location_name_array_14;
		case 15:
			return  R.array.work_location_name_array_15;
		case 16:
			return  R.array.work_location_name_array_16;
		case 17:
			return  R.array.work_location_name_array_17;
		case 18:
			return  R.array.work_location_name_array_18;
		case 19:
			return  R.array.work_location_name_array_19;
		case 20:
			return  R.array.work_location_name_array_20;
		case 21:
			return  R.array.work_location_name_array_21;
		case 22:
			return  R.array.work_location_name_array_22;
		case 23:
			return  R.array.work_location_name_array_23;
		case 24:
			return  R.array.work_location_name_array_24;
		case 25:
			return  R.array.work_location_name_array_25;
		case 26:
			return  R.array.work_location_name_array_26;
		case 27:
			return  R.array.work_location_name_array_27;
		case 28:
			return  R.array.work_location_name_array_28;
		case 29:
			return  R.array.work_location_name_array_29;
		case 30:
			return  R.array.work_location_name_array_30;
		case 31:
			return  R.array.work_location_name_array_31;
		case 32:
			return  R.array.work_location_name_array_32;
		case 33:
			return  R.array.work_location_name_array_33;
		case 34:
			return  R.array.work_location_name_array_34;
		default:
			return  R.array.work_location_name_array_35;
		}
		
	}
	
	/**
	 * Returns the code at position continent in the category's code array. A position outside the
	 * array is clamped to 0, so the first code comes back instead of an empty string; for example,
	 * category 3 with continent 99 gives element 0 of code array 3. The array must have at least
	 * one entry, or indexing 0 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getWorkLocationCodeInCategory(Context ctx, int category, int continent){
		String[] codeArr = ctx.getResources().getStringArray(workLocationCodeRes(category));
		if(continent<0 || continent >= codeArr.length){
			continent = 0;
		}
		return codeArr[continent];
		
	}
	/**
	 * Returns the name at position continent for a category. Unlike the code getter, it returns ""
	 * when the position is outside the array, so a caller can tell a miss from a real name.
	 */
	public static String getWorkLocationNameInCategory(Context ctx, int category, int continent, boolean fallback){
		int nameCategory = category;
		// With fallback set, categories 0, 1, 8 and 21 read list 36 and all others keep their own
		// list. Example: category 8, continent 2, fallback true reads name array 35, since 36
		// reaches the default in workLocationNameRes, and returns its third entry, or "" if that
		// array has fewer than three.
		if(fallback){
			// these categories are shown with the shared list 36 when fallback is requested
			switch(category){
			case 0:
			case 1:
			case 8:
			case 21:
					nameCategory = 36;
					break;
			default:
				break;
			}
		}
		String[] nameArr =  ctx.getResources().getStringArray(workLocationNameRes(nameCategory));
		if(continent<0 || continent >= nameArr.length){
			return "";
		}else{
			return nameArr[continent];
		}
		
	}
	
	/**
	 * Search code arrays cover categories 0–35, one more than the work codes; any other value
	 * reads search code array 0.
	 */
	public static int searchLocationCodeRes(int category){
		switch(category){
		case 0:
			return  R.array.search_location_code_array_0;
		case 1:
			return  R.array.search_location_code_array_1;
		case 2:
			return  R.array.search_location_code_array_2;
		case 3:
			return  R.array.search_location_code_array_3;
		case 4:
			return  R.array.search_location_code_array_4;
		case 5:
			return  R.array.search_location_code_array_5;
		case 6:
			return  R.array.search_location_code_array_6;
		case 7:
			return  R.array.search_location_code_array_7;
		case 8:
			return  R.array.search_location_code_array_8;
		case 9:
			return  R.array.search_location_code_array_9;
		case 10:
			return  R.array.search_location_code_array_10;
		case 11:
			return  R.array.search_location_code_array_11;
		case 12:
			return  R.array.search_location_code_array_12;
		case 13:
			return  R.array.search_location_code_array_13;
		case 14:
			return  R.array.search_location_code_array_14;
		case 15:
			return  R.array.search_location_code_array_15;
		case 16:
			return  R.array.search_location_code_array_16;
		case 17:
			return  R.array.search_location_code_array_17;
		case 18:
			return  R.array.search_location_code_array_18;
		case 19:
			return  R.array.search_location_code_array_19;
		case 20:
			return  R.array.search_location_code_array_20;
		case 21:
			return  R.array.search_location_code_array_21;
		case 22:
			return  R.array.search_location_code_array_22;
		case 23:
			return  R.array.search_location_code_array_23;
		case 24:
			return  R.array.search_location_code_array_24;
		case 25:
			return  R.array.search_location_code_array_25;
		case 26:
			return  R.array.search_location_code_array_26;
		case 27:
			return  R.array.search_location_code_array_27;
		case 28:
			return  R.array.search_location_code_array_28;
		case 29:
			return  R.array.search_location_code_array_29;
		case 30:
			return  R.array.search_location_code_array_30;
		case 31:
			return  R.array.search_location_code_array_31;
		case 32:
			return  R.array.search_location_code_array_32;
		case 33:
			return  R.array.search_location_code_array_33;
		case 34:
			return  R.array.search_location_code_array_34;
		case 35:
			return  R.array.search_location_code_array_35;
		default:
			return  R.array.search_location_code_array_0;
		}
		
	}
	/**
	 * Search name arrays cover 0–36, so the 36 substituted by getSearchLocationNameInCategory has
	 * its own array here, unlike on the work path. The default falls back to array 0.
	 */
	public static int searchLocationNameRes(int category){
		switch(category){
		case 0:
			return  R.array.search_location_name_array_0;
		case 1:
			return  R.array.search_location_name_array_1;
		case 2:
			return  R.array.search_location_name_array_2;
		case 3:
			return  R.array.search_location_name_array_3;
		case 4:
			return  R.array.search_location_name_array_4;
		case 5:
			return  R.array.search_location_name_array_5;
		case 6:
			return  R.array.search_location_name_array_6;
		case 7:
			return  R.array.search_location_name_array_7;
		case 8:
			return  R.array.search_location_name_array_8;
		case 9:
			return  R.array.search_location_name_array_9;
		case 10:
			return  R.array.search_location_name_array_10;
		case 11:
			return  R.array.search_location_name_array_11;
		case 12:
			return  R.array.search_location_name_array_12;
		case 13:
			return  R.array.search_location_name_array_13;
		case 14:
			return  R.array.search_location_name_array_14;
		case 15:
			return  R.array.search_location_name_array_15;
		case 16:
			return  R.array.search_location_name_array_16;
		case 17:
			return  R.array.search_location_name_array_17;
		case 18:
			return  R.array.search_location_name_array_18;
		case 19:
			return  R.array.search_location_name_array_19;
		case 20:
			return  R.array.search_location_name_array_20;
		case 21:
			return  R.array.search_location_name_array_21;
		case 22:
			return  R.array.search_location_name_array_22;
		case 23:
			return  R.array.search_location_name_array_23;
		case 24:
			return  R.array.search_location_name_array_24;
		case 25:
			return  R.array.search_location_name_array_25;
		case 26:
			return  R.array.search_location_name_array_26;
		case 27:
			return  R.array.search_location_name_array_27;
		case 28:
			return  R.array.search_location_name_array_28;
		case 29:
			return  R.array.search_location_name_array_29;
		case 30:
			return  R.array.search_location_name_array_30;
		case 31:
			return  R.array.search_location_name_array_31;
		case 32:
			return  R.array.search_location_name_array_32;
		case 33:
			return  R.array.search_location_name_array_33;
		case 34:
			return  R.array.search_location_name_array_34;
		case 35:
			return  R.array.search_location_name_array_35;
		case 36:
			return  R.array.search_location_name_array_36;
		default:
			return  R.array.search_location_name_array_0;
		}
		
	}
	
	/**
	 * Mirrors getWorkLocationCodeInCategory on the search arrays. Category 35 with continent -1 is
	 * clamped and returns the first code of search code array 35.
	 */
	public static String getSearchLocationCodeInCategory(Context ctx, int category, int continent){
		String[] codeArr = ctx.getResources().getStringArray(searchLocationCodeRes(category));
		if(continent<0 || continent >= codeArr.length){
			continent = 0;
		}
		return codeArr[continent];
		
	}
	public static String getSearchLocationNameInCategory(Context ctx, int category, int continent, boolean fallback){
		int nameCategory = category;
		// Uses the same fallback set as the work path, but here 36 resolves to search name array
		// 36; for example, category 21 with continent 0 returns that array's first entry.
		if(fallback){
			// these categories are shown with the shared list 36 when fallback is requested
			switch(category){
			case 0:
			case 1:
			case 8:
			case 21:
					nameCategory = 36;
					break;
			default:
				break;
			}
		}
		String[] nameArr =  ctx.getResources().getStringArray(searchLocationNameRes(nameCategory));
		if(continent<0 || continent >= nameArr.length){
			return "";
		}else{
			return nameArr[continent];
		}
		
	}
	
	/**
	 * Looks up a name by position in the flat, uncategorised work location array and returns ""
	 * outside its bounds.
	 */
	public static String getWorkLocationName(Context ctx, int work_location)
	{
		String aWorkLocationNames[] = ctx.getResources().getStringArray(R.array.work_location_array);
		if (work_location < 0 || work_location >= aWorkLocationNames.length)
			return "";
		return aWorkLocationNames[work_location];
	}

	/**
	 * Scans in order and returns the first index whose entry equals the name ignoring case, so the
	 * earliest of any duplicates wins. A null name matches nothing, because equalsIgnoreCase
	 * returns false for null, and so yields -1.
	 */
	public static int findWorkLocationIndex(Context ctx, String workLocationName) {
		String aWorkLocationNames[] = ctx.getResources().getStringArray(R.array.work_location_array);
		for (int i = 0; i < aWorkLocationNames.length; i++) {
			if (aWorkLocationNames[i].equalsIgnoreCase(workLocationName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Searches the category's name array through workLocationNameRes with no fallback remapping.
	 * An index found here lines up with getWorkLocationNameInCategory only when fallback is false
	 * or the category is not 0, 1, 8 or 21. An unknown category searches name array 35.
	 */
	public static int findWorkNameIndexInCategory(Context ctx, int category, String workLocationName) {
		String aWorkLocationNames[] = ctx.getResources().getStringArray(workLocationNameRes(category));
		for (int i = 0; i < aWorkLocationNames.length; i++) {
			if (aWorkLocationNames[i].equalsIgnoreCase(workLocationName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same bounds rule as getWorkLocationName, applied to the flat search location array.
	 */
	public static String getSearchLocationName(Context ctx, int search_location)
	{
		String aSearchLocationNames[] = ctx.getResources().getStringArray(R.array.search_location_array);
		if (search_location < 0 || search_location >= aSearchLocationNames.length) {
			return "";
		}
		
		return aSearchLocationNames[search_location];
	}

	/**
	 * Uses the same first-match, case-insensitive scan as findWorkLocationIndex, over the flat
	 * search array.
	 */
	public static int findSearchLocationIndex(Context ctx, String searchLocationName) {
		String aSearchLocationNames[] = ctx.getResources().getStringArray(R.array.search_location_array);
		for (int i = 0; i < aSearchLocationNames.length; i++) {
			if (aSearchLocationNames[i].equalsIgnoreCase(searchLocationName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Searches the category's search name array without fallback remapping; an unknown category
	 * searches array 0.
	 */
	public static int findSearchNameIndexInCategory(Context ctx, int category, String searchLocationName) {
		String aSearchLocationNames[] = ctx.getResources().getStringArray(searchLocationNameRes(category));
		for (int i = 0; i < aSearchLocationNames.length; i++) {
			if (aSearchLocationNames[i].equalsIgnoreCase(searchLocationName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Flat counterpart of getWorkLocationCodeInCategory. Any out-of-range position, including the
	 * -1 a find method returns on a miss, is clamped to 0, so a failed lookup fed back in returns
	 * the first code.
	 */
	public static String getWorkLocationCode(Context ctx, int work_location) {
		String aWorkLocationCodes[] = ctx.getResources().getStringArray(R.array.work_location_code_array);
		if (work_location < 0 || work_location >= aWorkLocationCodes.length)
			work_location = 0;
		return aWorkLocationCodes[work_location];
	}

	/**
	 * Returns the first index whose code equals the argument ignoring case, or -1 when none does.
	 */
	public static int findWorkCodeIndex(Context ctx, String workLocationCode) {
		String aWorkLocationCodes[] = ctx.getResources().getStringArray(R.array.work_location_code_array);
		for (int i = 0; i < aWorkLocationCodes.length; i++) {
			if (aWorkLocationCodes[i].equalsIgnoreCase(workLocationCode))
				return i;
		}
		return -1;
	}
	
	/**
	 * Because an unknown category reads code array 0, a match for a bad category is an index into
	 * array 0. The result pairs with getWorkLocationCodeInCategory called with the same category.
	 */
	public static int findWorkCodeIndexInCategory(Context ctx, int category, String workLocationCode) {
		String aWorkLocationCodes[] = ctx.getResources().getStringArray(workLocationCodeRes(category));
		for (int i = 0; i < aWorkLocationCodes.length; i++) {
			if (aWorkLocationCodes[i].equalsIgnoreCase(workLocationCode))
				return i;
		}
		return -1;
	}

	/**
	 * Mirrors getWorkLocationCode on the flat search code array, clamping any out-of-range
	 * position to 0.
	 */
	public static String getSearchLocationCode(Context ctx, int search_location) {
		String aSearchLocationCodes[] = ctx.getResources().getStringArray(R.array.search_location_code_array);
		if (search_location < 0 || search_location >= aSearchLocationCodes.length)
			search_location = 0;
		return aSearchLocationCodes[search_location];
	}

	/**
	 * Returns the first case-insensitive match in the flat search code array, or -1.
	 */
	public static int findSearchCodeIndex(Context ctx, String searchLocationCode) {
		String aSearchLocationCodes[] = ctx.getResources().getStringArray(R.array.search_location_code_array);
		for (int i = 0; i < aSearchLocationCodes.length; i++) {
			if (aSearchLocationCodes[i].equalsIgnoreCase(searchLocationCode))
				return i;
		}
		return -1;
	}
	
	/**
	 * An unknown category searches search code array 0, the same array searchLocationCodeRes gives
	 * getSearchLocationCodeInCategory.
	 */
	public static int findSearchCodeIndexInCategory(Context ctx, int category, String searchLocationCode) {
		String aSearchLocationCodes[] = ctx.getResources().getStringArray(searchLocationCodeRes(category));
		for (int i = 0; i < aSearchLocationCodes.length; i++) {
			if (aSearchLocationCodes[i].equalsIgnoreCase(searchLocationCode))
				return i;
		}
		return -1;
	}
	
	
	
}
