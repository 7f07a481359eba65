package com.cyvaza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvaza.R;

import java.util.Date;

/**
 * The app's settings in the default SharedPreferences. Keys named by R.string.prefs_* are the
 * ones Login and the other screens read there.
 */
public class SettingsStore {

	/** Distance notice radii in km, as UserInfo.distanceNotify holds them. */
	public static final float DISTANCE_500 = 0.5f;
	public static final float DISTANCE_1000 = 1.0f;
	public static final float DISTANCE_2000 = 2.0f;

	/** Kept from the calls that hand one in, for setValue, which gets none. */
	private static Context appContext;

	private static SharedPreferences prefs(Context context) {
		appContext = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	private static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setAutoLogin(Context context, boolean value) {
		putBoolean(context, context.getString(R.string.prefs_auto_login_key), value);
	}

	public static void setRememberPassword(Context context, boolean value) {
		putBoolean(context, context.getString(R.string.prefs_save_password_key), value);
	}

	public static void saveEmail(Context context, String value) {
		putString(context, context.getString(R.string.prefs_user_name_key), value);
	}

	/** Encrypted, as users.xml keeps it; Login decrypts it. */
	public static void savePassword(Context context, String value) {
		putString(context, context.getString(R.string.prefs_password_key), new Encrypter().encrypt(value));
	}

	public static void saveNickname(Context context, String value) {
		putString(context, "register_nickname", value);
	}

	public static void saveSex(Context context, String value) {
		putString(context, "register_sex", value);
	}

	public static void saveBirthday(Context context, String value) {
		putString(context, "register_birthday", value);
	}

	public static void saveProvince(Context context, String value) {
		putString(context, "register_province", value);
	}

	public static void saveAreaCode(Context context, int value) {
		prefs(context).edit().putInt("register_area_code", value).commit();
	}

	public static void saveCity(Context context, String value) {
		putString(context, "register_city", value);
	}

	public static void saveAreaLevel(Context context, int value) {
		prefs(context).edit().putInt("register_area_level", value).commit();
	}

	public static void saveHeight(Context context, String value) {
		putString(context, "register_height", value);
	}

	public static void saveMarriage(Context context, String value) {
		putString(context, "register_marriage", value);
	}

	public static void saveEducation(Context context, String value) {
		putString(context, "register_education", value);
	}

	public static void saveIncome(Context context, String value) {
		putString(context, "register_income", value);
	}

	public static void savePersonalNote(Context context, String value) {
		putString(context, "register_personal_note", value);
	}

	public static void setNoticeEnabled(Context context, boolean value) {
		putBoolean(context, "notice_enabled", value);
	}

	public static void setSwitchEnabled(Context context, boolean value) {
		putBoolean(context, "switch_enabled", value);
	}

	public static void setIntroShown(Context context, boolean value) {
		putBoolean(context, "intro_shown", value);
	}

	public static void setNotifyShown(Context context, boolean value) {
		putBoolean(context, "notify_shown", value);
	}

	/**
	 * The date saved under the key resource, or null when none was saved.
	 */
	public static Date getDate(Context context, int keyId) {
		long time = prefs(context).getLong(context.getString(keyId), -1);
		return time == -1 ? null : new Date(time);
	}

	public static void putDate(Context context, int keyId, Date date) {
		prefs(context).edit().putLong(context.getString(keyId), date.getTime()).commit();
	}

	/**
	 * The text saved under the key resource, or "" when none was saved.
	 */
	public static String getString(Context context, int keyId) {
		return prefs(context).getString(context.getString(keyId), "");
	}

	/**
	 * "1" once the user has agreed that reading a mail may cost a stamp, else "0". Its key is
	 * R.string.prefs_mail_free_key, which MailHomeActivity.settingsKey holds.
	 */
	public static String getMailFreeFlag(Context context) {
		return prefs(context).getString(context.getString(R.string.prefs_mail_free_key), "0");
	}

	/**
	 * Saves under a plain key, in the preferences of the last context handed to this class.
	 */
	public static void setValue(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(key, value)
				.commit();
	}
}
