/*
 * Maps array resource names to int IDs: 230 public static final fields whose values fill
 * 0x7f070000 through 0x7f0700e5 with no gap and no repeat. The fields form families by prefix.
 * Work and search each have a family of numbered location code arrays and a family of numbered
 * name arrays, and each family set is headed by an unnumbered array; then come profile_ choice
 * lists, search_condition_ lists, picker bounds and a few mail and gallery lists. Declaration
 * order often differs from value order, so a field's place in the file says nothing about its ID.
 * Java copies these compile-time constants into every class that reads them, so an edited value
 * reaches callers only after they are recompiled.
 */
package com.cyvaza;

/**
 * Class representing the array-related resource identifiers
 * 
 */
public final class R$array {


	/**
	 * Holds 0x7f07004b, and nationality_code_array below holds 0x7f07004c; names and codes are two
	 * separate resources, so matching a name to its code needs both IDs.
	 */
	public static final int nationality_name_array = 0x7f07004b;

	public static final int nationality_code_array = 0x7f07004c;

	/**
	 * Holds 0x7f07004d as a single array, whereas the age and height ranges below each get a
	 * separate min resource and max resource.
	 */
	public static final int register_height_picker = 0x7f07004d;

	/**
	 * Min and max bounds are separate resources with consecutive IDs, 0x7f07004e here and
	 * 0x7f07004f for age_range_picker_max, so each bound is read with its own constant.
	 */
	public static final int age_range_picker_min = 0x7f07004e;

	public static final int age_range_picker_max = 0x7f07004f;

	public static final int height_range_picker_min = 0x7f070050;

	/**
	 * Declared between the two height bounds but valued 0x7f070052, above height_range_picker_max
	 * at 0x7f070051; sorting these three fields by value gives height min 0x7f070050, height max
	 * 0x7f070051, then this one, which is not the order written here.
	 */
	public static final int socket_range_picker_max = 0x7f070052;

	public static final int height_range_picker_max = 0x7f070051;

	/**
	 * The profile_…_array fields span 0x7f070053 through 0x7f070085, 51 IDs, all declared between
	 * here and profile_skill_array.
	 */
	public static final int profile_sex_array = 0x7f070053;

	public static final int profile_education_array = 0x7f070054;

	public static final int profile_reg_marriage_array = 0x7f070055;

	public static final int profile_marriage_array = 0x7f070056;

	public static final int profile_industry_array = 0x7f070057;

	public static final int profile_children_array = 0x7f070058;

	public static final int profile_level_array = 0x7f070059;

	public static final int profile_nation_array = 0x7f07005a;

	public static final int profile_income_array = 0x7f07005b;

	public static final int profile_bloodtype_array = 0x7f07005c;

	public static final int profile_zodiac_array = 0x7f07005d;

	public static final int profile_chinese_zodiac_array = 0x7f07005e;

	public static final int profile_house_array = 0x7f07005f;

	public static final int profile_auto_array = 0x7f070060;

	public static final int profile_characters_array = 0x7f070061;

	/**
	 * The two photo privacy arrays sit at 0x7f070062 and 0x7f070063 and differ only in the last
	 * name segment, subject versus subscription, so mixing them up loads the other list without
	 * any error.
	 */
	public static final int profile_photo_privacy_subject_array = 0x7f070062;

	public static final int profile_photo_privacy_subscription_array = 0x7f070063;

	public static final int profile_profession_array = 0x7f070064;

	public static final int profile_company_array = 0x7f070065;

	/**
	 * Declared before profile_certified_array yet valued one higher, 0x7f070067 against
	 * 0x7f070066; search_condition_avatar and search_condition_certified repeat the same swap at
	 * 0x7f070095 and 0x7f070094.
	 */
	public static final int profile_avatar_array = 0x7f070067;

	public static final int profile_certified_array = 0x7f070066;

	public static final int profile_online_array = 0x7f070068;

	public static final int profile_type_array = 0x7f070069;

	/**
	 * The _f and _m evaluation lists are two resources, 0x7f07006a and 0x7f07006b, as are the tag
	 * lists at 0x7f07006c and 0x7f07006d; this class only stores the IDs, so choosing between them
	 * is up to the caller.
	 */
	public static final int profile_evaluation_f_array = 0x7f07006a;

	public static final int profile_evaluation_m_array = 0x7f07006b;

	public static final int profile_tag_f_array = 0x7f07006c;

	public static final int profile_tag_m_array = 0x7f07006d;

	public static final int profile_face_type_array = 0x7f07006e;

	public static final int profile_best_part_array = 0x7f07006f;

	public static final int profile_hair_color_array = 0x7f070070;

	public static final int profile_shape_array = 0x7f070071;

	public static final int profile_hair_type_array = 0x7f070072;

	public static final int profile_eye_color_array = 0x7f070073;

	public static final int profile_company_type_array = 0x7f070074;

	/**
	 * Holds 0x7f070076, though profile_company_industry_array, declared after it, holds
	 * 0x7f070075; the same out-of-order pair occurs for language at 0x7f07007b, declared before
	 * romance at 0x7f07007a.
	 */
	public static final int profile_work_status_array = 0x7f070076;

	public static final int profile_company_industry_array = 0x7f070075;

	public static final int profile_most_cost_array = 0x7f070077;

	public static final int profile_smoke_type_array = 0x7f070078;

	public static final int profile_drink_type_array = 0x7f070079;

	public static final int profile_language_array = 0x7f07007b;

	public static final int profile_romance_array = 0x7f07007a;

	public static final int profile_parent_together_array = 0x7f07007c;

	public static final int profile_income_desc_array = 0x7f07007d;

	public static final int profile_nationality_array = 0x7f07007e;

	public static final int profile_speciality_array = 0x7f07007f;

	public static final int profile_live_cust_array = 0x7f070080;

	public static final int profile_sport_type_array = 0x7f070081;

	public static final int profile_sibling_ranking_array = 0x7f070082;

	public static final int profile_belief_array = 0x7f070083;

	public static final int profile_child_want_array = 0x7f070084;

	public static final int profile_skill_array = 0x7f070085;

	/**
	 * Opens the search_condition_ run, 0x7f070086 through 0x7f070096, seventeen IDs. Each is a
	 * resource of its own, apart from the like-named profile list: search_condition_education is
	 * 0x7f070086 while profile_education_array is 0x7f070054, so swapping one constant for the
	 * other loads a different list.
	 */
	public static final int search_condition_education = 0x7f070086;

	public static final int search_condition_marriage = 0x7f070087;

	public static final int search_condition_children = 0x7f070088;

	public static final int search_condition_level = 0x7f070089;

	public static final int search_condition_nation = 0x7f07008a;

	public static final int search_condition_income = 0x7f07008b;

	public static final int search_condition_bloodtype = 0x7f07008c;

	public static final int search_condition_zodiac = 0x7f07008d;

	public static final int search_condition_chinese_zodiac = 0x7f07008e;

	public static final int search_condition_house = 0x7f07008f;

	public static final int search_condition_auto = 0x7f070090;

	/**
	 * These three are declared in falling value order, belief 0x7f070093, company 0x7f070092,
	 * profession 0x7f070091, the reverse of how their IDs run.
	 */
	public static final int search_condition_belief = 0x7f070093;

	public static final int search_condition_company = 0x7f070092;

	public static final int search_condition_profession = 0x7f070091;

	public static final int search_condition_avatar = 0x7f070095;

	public static final int search_condition_certified = 0x7f070094;

	public static final int search_condition_online = 0x7f070096;

	/**
	 * Holds 0x7f070002, lower than every field above it although declared after them. The numbered
	 * work_location_code_array_N fields follow at 0x7f070003 + N; for N = 10 that gives 0x7f070003
	 * + 0xa = 0x7f07000d, the value of work_location_code_array_10.
	 */
	public static final int work_location_code_array = 0x7f070002;

	public static final int work_location_code_array_0 = 0x7f070003;

	public static final int work_location_code_array_1 = 0x7f070004;

	public static final int work_location_code_array_2 = 0x7f070005;

	public static final int work_location_code_array_3 = 0x7f070006;

	public static final int work_location_code_array_4 = 0x7f070007;

	public static final int work_location_code_array_5 = 0x7f070008;

	public static final int work_location_code_array_6 = 0x7f070009;

	public static final int work_location_code_array_7 = 0x7f07000a;

	public static final int work_location_code_array_8 = 0x7f07000b;

	public static final int work_location_code_array_9 = 0x7f07000c;

	public static final int work_location_code_array_10 = 0x7f07000d;

	public static final int work_location_code_array_11 = 0x7f07000e;

	public static final int work_location_code_array_12 = 0x7f07000f;

	public static final int work_location_code_array_13 = 0x7f070010;

	public static final int work_location_code_array_14 = 0x7f070011;

	public static final int work_location_code_array_15 = 0x7f070012;

	public static final int work_location_code_array_16 = 0x7f070013;

	public static final int work_location_code_array_17 = 0x7f070014;

	public static final int work_location_code_array_18 = 0x7f070015;

	public static final int work_location_code_array_19 = 0x7f070016;

	public static final int work_location_code_array_20 = 0x7f070017;

	public static final int work_location_code_array_21 = 0x7f070018;

	public static final int work_location_code_array_22 = 0x7f070019;

	public static final int work_location_code_array_23 = 0x7f07001a;

	public static final int work_location_code_array_24 = 0x7f07001b;

	public static final int work_location_code_array_25 = 0x7f07001c;

	public static final int work_location_code_array_26 = 0x7f07001d;

	public static final int work_location_code_array_27 = 0x7f07001e;

	public static final int work_location_code_array_28 = 0x7f07001f;

	public static final int work_location_code_array_29 = 0x7f070020;

	public static final int work_location_code_array_30 = 0x7f070021;

	public static final int work_location_code_array_31 = 0x7f070022;

	public static final int work_location_code_array_32 = 0x7f070023;

	public static final int work_location_code_array_33 = 0x7f070024;

	/**
	 * Last of the work code family, 0x7f070003 + 34 = 0x7f070025; the suffixes run 0 to 34,
	 * thirty-five fields.
	 */
	public static final int work_location_code_array_34 = 0x7f070025;

	/**
	 * Holds 0x7f070026 and is the only unnumbered field between the work code and work name
	 * families; the name arrays start one above it.
	 */
	public static final int work_location_array = 0x7f070026;

	/**
	 * work_location_name_array_N sits at 0x7f070027 + N; for N = 20 that is 0x7f070027 + 0x14 =
	 * 0x7f07003b, matching work_location_name_array_20.
	 */
	public static final int work_location_name_array_0 = 0x7f070027;

	public static final int work_location_name_array_1 = 0x7f070028;

	public static final int work_location_name_array_2 = 0x7f070029;

	public static final int work_location_name_array_3 = 0x7f07002a;

	public static final int work_location_name_array_4 = 0x7f07002b;

	public static final int work_location_name_array_5 = 0x7f07002c;

	public static final int work_location_name_array_6 = 0x7f07002d;

	public static final int work_location_name_array_7 = 0x7f07002e;

	public static final int work_location_name_array_8 = 0x7f07002f;

	public static final int work_location_name_array_9 = 0x7f070030;

	public static final int work_location_name_array_10 = 0x7f070031;

	public static final int work_location_name_array_11 = 0x7f070032;

	public static final int work_location_name_array_12 = 0x7f070033;

	public static final int work_location_name_array_13 = 0x7f070034;

	public static final int work_location_name_array_14 = 0x7f070035;

	public static final int work_location_name_array_15 = 0x7f070036;

	public static final int work_location_name_array_16 = 0x7f070037;

	public static final int work_location_name_array_17 = 0x7f070038;

	public static final int work_location_name_array_18 = 0x7f070039;

	public static final int work_location_name_array_19 = 0x7f07003a;

	public static final int work_location_name_array_20 = 0x7f07003b;

	public static final int work_location_name_array_21 = 0x7f07003c;

	public static final int work_location_name_array_22 = 0x7f07003d;

	public static final int work_location_name_array_23 = 0x7f07003e;

	public static final int work_location_name_array_24 = 0x7f07003f;

	public static final int work_location_name_array_25 = 0x7f070040;

	public static final int work_location_name_array_26 = 0x7f070041;

	public static final int work_location_name_array_27 = 0x7f070042;

	public static final int work_location_name_array_28 = 0x7f070043;

	public static final int work_location_name_array_29 = 0x7f070044;

	public static final int work_location_name_array_30 = 0x7f070045;

	public static final int work_location_name_array_31 = 0x7f070046;

	public static final int work_location_name_array_32 = 0x7f070047;

	public static final int work_location_name_array_33 = 0x7f070048;

	public static final int work_location_name_array_34 = 0x7f070049;

	/**
	 * Last of the work name family, at 0x7f07004a; the suffixes run 0 to 35, thirty-six fields, so
	 * this suffix has no work_location_code_array_35 counterpart in this class.
	 */
	public static final int work_location_name_array_35 = 0x7f07004a;

	/**
	 * Holds 0x7f070001, one above profile_company_code, which is declared after it; these two hold
	 * the lowest IDs in the class and lie apart from the profile_…_array run.
	 */
	public static final int profile_company_name = 0x7f070001;

	public static final int profile_company_code = 0x7f070000;

	/**
	 * Holds 0x7f070097 and heads the search code family; search_location_code_array_N sits at
	 * 0x7f070098 + N, so N = 25 gives 0x7f070098 + 0x19 = 0x7f0700b1.
	 */
	public static final int search_location_code_array = 0x7f070097;

	public static final int search_location_code_array_0 = 0x7f070098;

	public static final int search_location_code_array_1 = 0x7f070099;

	public static final int search_location_code_array_2 = 0x7f07009a;

	public static final int search_location_code_array_3 = 0x7f07009b;

	public static final int search_location_code_array_4 = 0x7f07009c;

	public static final int search_location_code_array_5 = 0x7f07009d;

	public static final int search_location_code_array_6 = 0x7f07009e;

	public static final int search_location_code_array_7 = 0x7f07009f;

	public static final int search_location_code_array_8 = 0x7f0700a0;

	public static final int search_location_code_array_9 = 0x7f0700a1;

	public static final int search_location_code_array_10 = 0x7f0700a2;

	public static final int search_location_code_array_11 = 0x7f0700a3;

	public static final int search_location_code_array_12 = 0x7f0700a4;

	public static final int search_location_code_array_13 = 0x7f0700a5;

	public static final int search_location_code_array_14 = 0x7f0700a6;

	public static final int search_location_code_array_15 = 0x7f0700a7;

	public static final int search_location_code_array_16 = 0x7f0700a8;

	public static final int search_location_code_array_17 = 0x7f0700a9;

	public static final int search_location_code_array_18 = 0x7f0700aa;

	public static final int search_location_code_array_19 = 0x7f0700ab;

	public static final int search_location_code_array_20 = 0x7f0700ac;

	public static final int search_location_code_array_21 = 0x7f0700ad;

	public static final int search_location_code_array_22 = 0x7f0700ae;

	public static final int search_location_code_array_23 = 0x7f0700af;

	public static final int search_location_code_array_24 = 0x7f0700b0;

	public static final int search_location_code_array_25 = 0x7f0700b1;

	public static final int search_location_code_array_26 = 0x7f0700b2;

	public static final int search_location_code_array_27 = 0x7f0700b3;

	public static final int search_location_code_array_28 = 0x7f0700b4;

	public static final int search_location_code_array_29 = 0x7f0700b5;

	public static final int search_location_code_array_30 = 0x7f0700b6;

	public static final int search_location_code_array_31 = 0x7f0700b7;

	public static final int search_location_code_array_32 = 0x7f0700b8;

	public static final int search_location_code_array_33 = 0x7f0700b9;

	public static final int search_location_code_array_34 = 0x7f0700ba;

	/**
	 * Last search code array, at 0x7f0700bb; the suffixes run 0 to 35, thirty-six fields, one more
	 * than the work code family.
	 */
	public static final int search_location_code_array_35 = 0x7f0700bb;

	/**
	 * Holds 0x7f0700bc and sits between the search code and search name families, as
	 * work_location_array does for the work families.
	 */
	public static final int search_location_array = 0x7f0700bc;

	/**
	 * search_location_name_array_N sits at 0x7f0700bd + N; for N = 30 that is 0x7f0700bd + 0x1e =
	 * 0x7f0700db, the value of search_location_name_array_30.
	 */
	public static final int search_location_name_array_0 = 0x7f0700bd;

	public static final int search_location_name_array_1 = 0x7f0700be;

	public static final int search_location_name_array_2 = 0x7f0700bf;

	public static final int search_location_name_array_3 = 0x7f0700c0;

	public static final int search_location_name_array_4 = 0x7f0700c1;

	public static final int search_location_name_array_5 = 0x7f0700c2;

	public static final int search_location_name_array_6 = 0x7f0700c3;

	public static final int search_location_name_array_7 = 0x7f0700c4;

	public static final int search_location_name_array_8 = 0x7f0700c5;

	public static final int search_location_name_array_9 = 0x7f0700c6;

	public static final int search_location_name_array_10 = 0x7f0700c7;

	public static final int search_location_name_array_11 = 0x7f0700c8;

	public static final int search_location_name_array_12 = 0x7f0700c9;

	public static final int search_location_name_array_13 = 0x7f0700ca;

	public static final int search_location_name_array_14 = 0x7f0700cb;

	public static final int search_location_name_array_15 = 0x7f0700cc;

	public static final int search_location_name_array_16 = 0x7f0700cd;

	public static final int search_location_name_array_17 = 0x7f0700ce;

	public static final int search_location_name_array_18 = 0x7f0700cf;

	public static final int search_location_name_array_19 = 0x7f0700d0;

	public static final int search_location_name_array_20 = 0x7f0700d1;

	public static final int search_location_name_array_21 = 0x7f0700d2;

	public static final int search_location_name_array_22 = 0x7f0700d3;

	public static final int search_location_name_array_23 = 0x7f0700d4;

	public static final int search_location_name_array_24 = 0x7f0700d5;

	public static final int search_location_name_array_25 = 0x7f0700d6;

	public static final int search_location_name_array_26 = 0x7f0700d7;

	public static final int search_location_name_array_27 = 0x7f0700d8;

	public static final int search_location_name_array_28 = 0x7f0700d9;

	public static final int search_location_name_array_29 = 0x7f0700da;

	public static final int search_location_name_array_30 = 0x7f0700db;

	public static final int search_location_name_array_31 = 0x7f0700dc;

	public static final int search_location_name_array_32 = 0x7f0700dd;

	public static final int search_location_name_array_33 = 0x7f0700de;

	public static final int search_location_name_array_34 = 0x7f0700df;

	public static final int search_location_name_array_35 = 0x7f0700e0;

	/**
	 * Last search name array, at 0x7f0700e1; the suffixes run 0 to 36, thirty-seven fields, so
	 * suffix 36 has no search_location_code_array_36 here.
	 */
	public static final int search_location_name_array_36 = 0x7f0700e1;

	/**
	 * The send and read quick content lists are separate resources, 0x7f0700e2 and 0x7f0700e3, so
	 * editing one list leaves the other untouched.
	 */
	public static final int mail_send_text_quick_content_array = 0x7f0700e2;

	public static final int mail_read_text_quick_content_array = 0x7f0700e3;

	public static final int image_quality_sel = 0x7f0700e4;

	/**
	 * Highest ID here, 0x7f0700e5, closing the unbroken run that begins at profile_company_code,
	 * 0x7f070000.
	 */
	public static final int gallery_func_list = 0x7f0700e5;

}
