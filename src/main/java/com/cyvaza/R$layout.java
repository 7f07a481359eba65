/*
 * Holds 119 layout resource IDs whose values together fill 0x7f030000 through 0x7f030076 with no
 * gap or repeat, while the fields themselves are declared in no numeric order. Each value is an
 * int handle that Android resource calls take in place of the layout itself. Like every static
 * final int constant, the values are copied into reading classes at compile time, so a change here
 * reaches those classes only after they are rebuilt.
 */
package com.cyvaza;

/**
 * Class representing the layout-related resource identifiers
 * 
 */
public final class R$layout {

	public static final int lucksettingactivity = 0x7f030017;

	/**
	 * Lowest layout ID, 0x7f030000, though declared second, after lucksettingactivity at
	 * 0x7f030017.
	 */
	public static final int about_cyvaza = 0x7f030000;

	public static final int ntf_progress = 0x7f03002f;

	public static final int dropdownitem = 0x7f030008;

	public static final int double_level_spinner = 0x7f030007;

	public static final int profile_photo_gallery = 0x7f03003d;

	public static final int myprofileactivity = 0x7f03002b;

	/**
	 * myprofileactivity, myprofilecell and myprofilephotoactivity hold consecutive IDs 0x7f03002b
	 * to 0x7f03002d; the cell field is a layout of its own, not part of the activity layout beside
	 * it.
	 */
	public static final int myprofilecell = 0x7f03002c;

	public static final int myprofilephotoactivity = 0x7f03002d;

	public static final int searchconditionacticity2 = 0x7f03004c;

	public static final int searchconditioncell = 0x7f03004d;

	public static final int mateselection2 = 0x7f030023;

	public static final int mateselectioncell = 0x7f030024;

	public static final int mailhomeactivity = 0x7f030019;

	public static final int mailhomeactivityicell = 0x7f03001a;

	/**
	 * Declared before mailread but valued one higher, 0x7f03001c against 0x7f03001b.
	 */
	public static final int mailread_web = 0x7f03001c;

	public static final int mailread = 0x7f03001b;

	public static final int mailreadquickreplycell = 0x7f03001d;

	public static final int mailrecvallactivityicell = 0x7f03001e;

	public static final int mailsystemactivityicell = 0x7f030021;

	public static final int mailsend = 0x7f03001f;

	public static final int mailsendquickreplycell = 0x7f030020;

	public static final int sendluck_confirm = 0x7f03004f;

	public static final int hintview = 0x7f03000e;

	public static final int editview = 0x7f030009;

	public static final int contact_picker = 0x7f030003;

	public static final int contact_item = 0x7f030002;

	/**
	 * Picker layouts pair a view with a _dialog layout at the next ID, for example 0x7f030033 here
	 * and 0x7f030034 for picker_age_range_picker_dialog; picker_number_picker at 0x7f030039 has no
	 * _dialog field.
	 */
	public static final int picker_age_range_picker = 0x7f030033;

	public static final int picker_age_range_picker_dialog = 0x7f030034;

	public static final int picker_height_picker = 0x7f030035;

	public static final int picker_height_picker_dialog = 0x7f030036;

	public static final int picker_height_range_picker = 0x7f030037;

	public static final int picker_height_range_picker_dialog = 0x7f030038;

	public static final int picker_number_picker = 0x7f030039;

	public static final int picker_period_picker = 0x7f03003a;

	public static final int picker_period_picker_dialog = 0x7f03003b;

	/**
	 * The scroller picker IDs are scattered: age at 0x7f030001, date at 0x7f030006, height at
	 * 0x7f03000d, location at 0x7f030013, single at 0x7f030053 and this one at 0x7f030055, unlike
	 * the consecutive picker_ block above.
	 */
	public static final int socket_scroller_picker = 0x7f030055;

	public static final int single_scroller_picker = 0x7f030053;

	public static final int height_scroller_picker = 0x7f03000d;

	public static final int age_scroller_picker = 0x7f030001;

	public static final int date_scroller_picker = 0x7f030006;

	public static final int location_scroller_picker = 0x7f030013;

	public static final int location_dialog_view = 0x7f030012;

	/**
	 * Holds 0x7f030056, one above socket_scroller_picker at 0x7f030055.
	 */
	public static final int socketsetting = 0x7f030056;

	public static final int refresh_footer = 0x7f030041;

	public static final int service_center = 0x7f030051;

	public static final int upload_photo_guide = 0x7f03005b;

	public static final int service = 0x7f030050;

	public static final int settingactivity = 0x7f030052;

	public static final int registercell = 0x7f030046;

	/**
	 * head at 0x7f03000c and get_more at 0x7f03000b are declared in reverse order of their IDs.
	 */
	public static final int head = 0x7f03000c;

	public static final int get_more = 0x7f03000b;

	/**
	 * The 25 upomp_bypay_ fields fill 0x7f03005c through 0x7f030074 without a gap, though they are
	 * declared in three separate stretches of this class, mixed with other layouts.
	 */
	public static final int upomp_bypay_login = 0x7f03006c;

	public static final int photo_grid_item = 0x7f030032;

	public static final int sms_pay_dialog = 0x7f030054;

	public static final int upomp_bypay_loading_dialog = 0x7f03006b;

	public static final int upomp_bypay_loading1_dialog = 0x7f03006a;

	public static final int custom_tab = 0x7f030005;

	public static final int mobile_validation = 0x7f030027;

	public static final int upomp_bypay_get_pass = 0x7f030068;

	public static final int upomp_bypay_register = 0x7f030071;

	public static final int upomp_bypay_account_main = 0x7f03005c;

	public static final int upomp_bypay_bottom = 0x7f03005e;

	public static final int my_profile_note = 0x7f030029;

	public static final int register_header = 0x7f030043;

	public static final int profile_activity_gallery_item = 0x7f03003c;

	/**
	 * homegridactivity at 0x7f030010 and home at 0x7f03000f are again declared in reverse value
	 * order.
	 */
	public static final int homegridactivity = 0x7f030010;

	public static final int home = 0x7f03000f;

	public static final int profileactivity = 0x7f03003e;

	public static final int license = 0x7f030011;

	public static final int mymateselection = 0x7f03002a;

	public static final int systemmailreadactivity = 0x7f03005a;

	public static final int more = 0x7f030028;

	public static final int pay = 0x7f030030;

	public static final int paystamp_confirm = 0x7f030031;

	/**
	 * Holds 0x7f030076, the highest layout ID, with visitorcell one below it at 0x7f030075.
	 */
	public static final int visitors = 0x7f030076;

	public static final int custom_luckcontent_prompt_box = 0x7f030004;

	public static final int friends_on_map = 0x7f03000a;

	public static final int neighbors = 0x7f03002e;

	public static final int missed_encounters = 0x7f030025;

	public static final int visitorcell = 0x7f030075;

	public static final int search_condition_tab = 0x7f030049;

	public static final int search_result = 0x7f03004a;

	public static final int search_result_item = 0x7f03004b;

	/**
	 * Holds 0x7f03004e; search_result at 0x7f03004a and search_result_item at 0x7f03004b are
	 * different layouts with nearby IDs, so the three are told apart only by exact name.
	 */
	public static final int searchresultacticity = 0x7f03004e;

	public static final int locationactivity = 0x7f030014;

	public static final int locationcell = 0x7f030015;

	public static final int square = 0x7f030058;

	public static final int square_item = 0x7f030059;

	public static final int upomp_bypay_userinfo = 0x7f030073;

	public static final int upomp_bypay_pay_it = 0x7f03006e;

	public static final int upomp_bypay_card_info = 0x7f030063;

	public static final int upomp_bypay_navigator = 0x7f03006d;

	public static final int upomp_bypay_card_balance = 0x7f03005f;

	public static final int upomp_bypay_splash = 0x7f030072;

	public static final int upomp_bypay_add_card = 0x7f03005d;

	public static final int upomp_bypay_keyboard = 0x7f030069;

	public static final int upomp_bypay_pay_main = 0x7f03006f;

	public static final int upomp_bypay_card_main = 0x7f030065;

	public static final int upomp_bypay_edit_info = 0x7f030066;

	public static final int upomp_bypay_card_dialog = 0x7f030062;

	public static final int upomp_bypay_edit_pass = 0x7f030067;

	public static final int upomp_bypay_userprotocal = 0x7f030074;

	public static final int upomp_bypay_pay_result = 0x7f030070;

	public static final int upomp_bypay_card_balance_result = 0x7f030060;

	public static final int upomp_bypay_card_bank_result = 0x7f030061;

	public static final int profilephotogalleryactivity = 0x7f03003f;

	/**
	 * splash, login and register hold 0x7f030057, 0x7f030016 and 0x7f030042, far apart even though
	 * they are declared on adjacent lines.
	 */
	public static final int splash = 0x7f030057;

	public static final int login = 0x7f030016;

	public static final int register = 0x7f030042;

	public static final int match = 0x7f030022;

	public static final int recommend_type = 0x7f030040;

	public static final int search_by_nickname = 0x7f030048;

	public static final int search_by_id = 0x7f030047;

	public static final int register_type = 0x7f030045;

	public static final int register_personal_note = 0x7f030044;

	public static final int upomp_bypay_card_list_item = 0x7f030064;

	public static final int mail_chat_list_item = 0x7f030018;

	/**
	 * Last declared, 0x7f030026, one above missed_encounters at 0x7f030025, which is declared much
	 * earlier.
	 */
	public static final int missed_encounters_item = 0x7f030026;

}
