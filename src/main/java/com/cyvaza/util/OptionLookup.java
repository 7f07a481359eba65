/*
 * Translates between profile or search-filter values and the localized labels held in string-array
 * resources, in three directions: a label to its array position, a position or stored code to its
 * label, and a label to a code string. Most methods reload their array from the given Context's
 * resources on every call into one shared static field, so no call relies on an earlier one having
 * run. The codes follow several schemes: plain position, position plus one, position times ten, or
 * position plus one times ten. Label matching always ignores case.
 */
package com.cyvaza.util;

import android.content.Context;

import com.cyvaza.R;

public class OptionLookup {

	/**
	 * Overwritten by each lookup with the array it just loaded, so after any call it holds that
	 * call's array, not a cached one.
	 */
	public static String[] values = null;

	/**
	 * Any value other than the man label, including the woman label or an unknown string, yields
	 * "f"; a null value throws.
	 */
	public static String getSexCode(Context context, String value) {
		return value.equalsIgnoreCase(context.getString(R.string.register_text_man)) ? "m" : "f";
	}

	/**
	 * Direct positional read with no bounds check, so an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getSexText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.profile_sex_array);
		return values[index];
	}

	/**
	 * Only "m", in any case, maps to entry 0; every other code, including an empty string, maps to
	 * entry 1.
	 */
	public static String getSexLabel(Context context, String sex) {
		values = context.getResources().getStringArray(R.array.profile_sex_array);
		return sex.equalsIgnoreCase("m") ? values[0] : values[1];
	}

	/**
	 * Linear search for a case-insensitive match; an unmatched value returns 0, the same as a
	 * match on the first entry.
	 */
	public static int getSexIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_sex_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Profile zodiac ids are one-based: id 3 reads entry 2, and an id of 0 or below, or above the
	 * array length, reads entry 0.
	 */
	public static String getZodiacText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_zodiac_array);
		return values[id <= 0 || id > values.length ? 0 : id - 1];
	}

	public static String getSearchZodiacText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_zodiac);
		// Here the id is used unshifted, so id 3 reads entry 3. An id of 0 or below, or not below
		// the array length, reads entry 0.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	/**
	 * The min and max height arrays are indexed separately, so the same index may name different
	 * labels in each.
	 */
	public static String getHeightMinText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.height_range_picker_min);
		return values[index];
	}

	public static String getHeightMaxText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.height_range_picker_max);
		return values[index];
	}

	/**
	 * Returns the position of the label in the min array; an unmatched label gives 0, the first
	 * position.
	 */
	public static int getHeightMinIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.height_range_picker_min);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	public static int getHeightMaxIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.height_range_picker_max);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * The picker entry is parsed as a number, so a non-numeric entry throws NumberFormatException.
	 */
	public static int getRegisterHeight(Context context, int index) {
		values = context.getResources().getStringArray(R.array.register_height_picker);
		return Integer.parseInt(values[index]);
	}

	/**
	 * The height is matched as text, so a caller holding an int must pass it in the same form as
	 * the array entries.
	 */
	public static int getRegisterHeightIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.register_height_picker);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * The code is the position plus one, times ten: the third entry (position 2) gives "30". An
	 * unmatched label gives "10", the same code as the first entry.
	 */
	public static String getEducationCode(Context context, String value) {

		values = context.getResources().getStringArray(R.array.profile_education_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + (i + 1) * 10;
		}
		return "10";
	}

	public static String getEducationText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.profile_education_array);
		// Reverses getEducationCode with integer division: 30 gives 30/10-1 = 2, and 35 gives 2 as
		// well. An index of 10 or below, or above length times ten, reads entry 0.
		return values[index <= 10 || index > values.length * 10 ? 0 : (index / 10 - 1)];
	}

	public static String getSearchEducationText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.search_condition_education);
		// Search codes carry no plus-one offset, so 20 reads entry 2; below 10, or at or above
		// length times ten, reads entry 0.
		return values[index < 10 || index >= values.length * 10 ? 0 : (index / 10)];
	}

	/**
	 * The search code is the position times ten, so the first entry gives "0", the same as an
	 * unmatched label.
	 */
	public static String getSearchEducationCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_education);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + (i) * 10;
		}
		return "0";
	}

	/**
	 * Position in the search education array, with 0 for an unmatched label.
	 */
	public static int getSearchEducationIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_education);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	public static String getIncomeText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.profile_income_array);
		// Same scheme as education: 20 reads entry 1, and 10 or below reads entry 0.
		return values[index <= 10 || index > values.length * 10 ? 0 : (index / 10 - 1)];
	}

	public static String getSearchIncomeText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.search_condition_income);
		// The upper bound is inclusive at (length-1)*10: with six entries, 50 reads entry 5 but 55
		// reads entry 0, while 15 reads entry 1.
		return values[index < 10 || index > (values.length - 1) * 10 ? 0 : (index / 10)];
	}

	/**
	 * Code is (position+1)*10, so the first income label gives "10", which is also the result for
	 * an unmatched label.
	 */
	public static String getIncomeCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_income_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + (i + 1) * 10;
		}
		return "10";
	}

	/**
	 * Code is position times ten; the first entry and an unmatched label both give "0".
	 */
	public static String getSearchIncomeCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_income);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + (i) * 10;
		}
		return "0";
	}

	/**
	 * Position in the search income array, 0 when nothing matches.
	 */
	public static int getSearchIncomeIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_income);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Position in the profile income array, which differs from the code getIncomeCode returns for
	 * the same label.
	 */
	public static int getIncomeIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_income_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Marriage codes are one-based: position 2 gives "3", and an unmatched label gives "1", the
	 * same as the first entry.
	 */
	public static String getMarriageCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_marriage_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + (i + 1);
		}
		return "1";
	}

	/**
	 * Search marriage codes are plain positions, with "0" for the first entry and for an unmatched
	 * label.
	 */
	public static String getSearchMarriageCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_marriage);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "0";
	}

	public static String getMarriageText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.profile_marriage_array);
		// One-based counterpart of getMarriageCode: 3 reads entry 2; 0 or below, or above the
		// length, reads entry 0.
		return values[index <= 0 || index > values.length ? 0 : (index - 1)];
	}

	public static String getSearchMarriageText(Context context, int index) {
		values = context.getResources().getStringArray(R.array.search_condition_marriage);
		// Zero-based: index 2 reads entry 2; a negative index or one at or past the length reads
		// entry 0.
		return values[index < 0 || index >= values.length ? 0 : (index)];
	}

	public static int getMarriageIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_marriage_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	public static int getSearchMarriageIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.search_condition_marriage);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * The code is the plain position, but an unmatched label yields "1", the same code as the
	 * entry at position 1.
	 */
	public static String getIndustryCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_industry_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	/**
	 * Reads by plain position, matching the scheme of getIndustryCode, with no bounds check.
	 */
	public static String getIndustryText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_industry_array);
		return values[id];
	}

	public static int getIndustryIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_industry_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code; unmatched labels give "1", equal to the code of the second entry.
	 */
	public static String getChildrenCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_children_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getChildrenText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_children_array);
		// No bounds check; an id outside the array throws.
		return values[id];
	}

	public static String getSearchChildrenText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_children);
		// An id of 0 and an out-of-range id both read entry 0, so callers cannot tell them apart
		// from the label.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static int getChildrenIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_children_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code, with "1" for an unmatched label.
	 */
	public static String getNationCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_nation_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getNationText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_nation_array);
		return values[id];
	}

	public static String getSearchNationText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_nation);
		// Same clamp as the other search lookups: id 0, negative ids and ids at or past the length
		// all read entry 0.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static int getNationIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_nation_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code, with "1" for an unmatched label.
	 */
	public static String getAutoCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_auto_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getAutoText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_auto_array);
		return values[id];
	}

	public static String getSearchAutoText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_auto);
		// Out-of-range ids fall back to entry 0 instead of throwing.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static int getAutoIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_auto_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code, with "1" for an unmatched label.
	 */
	public static String getHouseCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_house_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getHouseText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_house_array);
		return values[id];
	}

	public static String getSearchHouseText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_house);
		// Out-of-range ids fall back to entry 0 instead of throwing.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static int getHouseIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_house_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code, with "1" for an unmatched label.
	 */
	public static String getCharactersCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_characters_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getCharactersText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_characters_array);
		return values[id];
	}

	public static int getCharactersIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_characters_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Plain-position code, with "1" for an unmatched label.
	 */
	public static String getBloodtypeCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_bloodtype_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "1";
	}

	public static String getBloodtypeText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_bloodtype_array);
		return values[id];
	}

	public static String getSearchBloodtypeText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_bloodtype);
		// Out-of-range ids fall back to entry 0 instead of throwing.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static int getBloodtypeIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_bloodtype_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Unlike the other profile code methods, an unmatched label gives "0", the same as the first
	 * entry.
	 */
	public static String getAvatarCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_avatar_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "0";
	}

	public static String getAvatarText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_avatar_array);
		// The clamp is fixed at ids 0 and 1 regardless of array length: id 2 or -1 reads entry 0.
		return values[id < 0 || id > 1 ? 0 : id];
	}

	public static int getAvatarIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_avatar_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * An unmatched label gives "0", the same as the first entry.
	 */
	public static String getCertifiedCode(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_certified_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return "" + i;
		}
		return "0";
	}

	public static String getCertifiedText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_certified_array);
		// Direct positional read with no bounds check.
		return values[id];
	}

	public static int getCertifiedIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.profile_certified_array);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Position in the min age array, 0 when nothing matches; the max array is searched separately.
	 */
	public static int getAgeMinIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.age_range_picker_min);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	public static int getAgeMaxIndex(Context context, String value) {
		values = context.getResources().getStringArray(R.array.age_range_picker_max);
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value))
				return i;
		}
		return 0;
	}

	/**
	 * Direct positional read; the min and max arrays may hold different labels at the same index.
	 */
	public static String getAgeMinText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.age_range_picker_min);
		return values[id];
	}

	public static String getAgeMaxText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.age_range_picker_max);
		return values[id];
	}

	public static String getOnlineText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.profile_online_array);
		// Direct positional read with no bounds check.
		return values[id];
	}

	public static String getSearchProfessionText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_profession);
		// Ids 1 up to length-1 read their own entry; any other id reads entry 0.
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static String getSearchCompanyText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_company);
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static String getSearchLevelText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_level);
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	public static String getSearchBeliefText(Context context, int id) {
		values = context.getResources().getStringArray(R.array.search_condition_belief);
		return values[id <= 0 || id >= values.length ? 0 : id];
	}

	/*
	 * 会员类型缩写
	 */
	public static String getServiceTypeName(Context context, int serviceType) {
		// Only service codes 2, 38, 40, 41 and 48 get their own label; any other int, including 0,
		// falls to the default none label.
		switch (serviceType) {
		case 2:
			return context.getString(R.string.user_service_type_senior);
		case 40:
			return context.getString(R.string.user_service_type_diamond);
		case 38:
			return context.getString(R.string.user_service_type_read_month);
		case 41:
			return context.getString(R.string.user_service_type_send_month);
		case 48:
			return context.getString(R.string.user_service_type_video);
		default:
			return context.getString(R.string.user_service_type_none);
		}
	}

}
