/*
 * Settings screen for distance notification, location sharing and notification distance, all
 * stored on the store's current user. onCreate loads the user's flags into the two check boxes and
 * the three distance buttons, then attaches the listeners. The listeners write changes back and
 * open dialogs 0 to 2 through showDialog, which onCreateDialog builds in buildDialog. onPause
 * hands the user back to the store, and onResume sends the user to Splash when the services are
 * not initialized.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面的开关页面
 */
public class SettingActivity extends Activity {
	/**
	 * Set in onCreate; buildDialog and ServiceCenterListener need it, so dialogs can't be built
	 * before then.
	 */
	protected Context context;
	protected UserStore userConfig = AppServices.getInstance().getConfigManager();
	protected CheckBox notificationCheckBox;
	protected CheckBox shareLocationCheckBox;
	protected Button distance500Button;
	protected Button distance1000Button;
	protected Button distance2000Button;

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * True only when the JSON's "service" array holds the number 2, as in {"service":[1,2]}.
	 * Invalid JSON, a missing key, an empty array or a first element of "" all give false, because
	 * the JSONException is swallowed.
	 */
	public static boolean hasSeniorService(String json) {
		boolean has = false;
		try {
			JSONObject object = new JSONObject(json);
			JSONArray array = object.getJSONArray("service");
			if (array != null&&(!array.getString(0).equalsIgnoreCase(""))) {
				for (int i = 0; i < array.length(); i++) {
					int s = array.getInt(i);
					if (2 == s) {
						has = true;
					}
				}
			}
		} catch (JSONException e) {

		}
		return has;
	}

	/**
	 * Dialog ids match the showDialog calls: 0 when sharing is switched off, 1 when notification
	 * is switched off while sharing is on, 2 when a user without the senior service picks 0.5. Any
	 * other id yields null.
	 */
	public AlertDialog buildDialog(int type) {
		AlertDialog checkNetworkDialog;

		switch (type) {
			case 0:
				AlertDialog builder = new AlertDialog.Builder(context)
						.setTitle(R.string.location_alert_title)
						.setMessage(R.string.location_alert_close_msg).setPositiveButton(
								R.string.alert_dialog_ok,
								new DisableSwitchListener(this)).setNegativeButton(
								R.string.alert_dialog_cancel,
								new EnableSwitchListener(this)).create();
				checkNetworkDialog = builder;
				break;
			case 1:
				AlertDialog builder1 = new AlertDialog.Builder(context)
						.setTitle(R.string.location_notification_title)
						.setMessage(R.string.location_notification_msg)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DisableNoticeListener(this)).setNegativeButton(
								R.string.alert_dialog_cancel,
								new EnableNoticeListener(this)).create();
				checkNetworkDialog = builder1;
				break;
			case 2:
				// The positive button carries the cancel label and the negative button the buy
				// label.
				AlertDialog builder2 = new AlertDialog.Builder(context)
						.setTitle(R.string.senior_service_alert_title)
						.setMessage(R.string.senior_service_alert_detail)
						.setPositiveButton(R.string.senior_service_alert_cancel,
								new SeniorServiceCancelListener(this))
						.setNegativeButton(R.string.senior_service_alert_buy,
								new ServiceCenterListener(this)).create();
				checkNetworkDialog = builder2;
				break;
			default:
				checkNetworkDialog = null;

		}
		return checkNetworkDialog;
	}

	/**
	 * Stores the distance as text, so 0.5F becomes "0.5", which onCreate reads back with
	 * Float.parseFloat.
	 */
	void setDistance(float value) {
		userConfig.getCurrentUser().distanceNotify = String.valueOf(value);
	}

	/**
	 * The chosen button is shown by disabling it and the other two are enabled again, so exactly
	 * one is disabled after each call.
	 */
	public void selectButton(Button selected) {
		distance500Button.setEnabled(true);
		distance1000Button.setEnabled(true);
		distance2000Button.setEnabled(true);
		selected.setEnabled(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);
		context = this;

		// Any value other than "true" counts as off.
		boolean distanceNotify = userConfig.getCurrentUser().ifDistanceNotify
				.equals("true");
		boolean LocationShared = userConfig.getCurrentUser().ifSharedLocation
				.equals("true");

		notificationCheckBox = (CheckBox) findViewById(R.id.setting_distance_notification_checkbox);
		shareLocationCheckBox = (CheckBox) findViewById(R.id.setting_share_location_checkbox);

		// The check states are set before the listeners exist, so loading them triggers no dialogs
		// or writes.
		notificationCheckBox.setChecked(distanceNotify);
		shareLocationCheckBox.setChecked(LocationShared);
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.setting_layout_1);
		if (notificationCheckBox.isChecked()) {
			layout1.setVisibility(View.VISIBLE);
		} else {
			layout1.setVisibility(View.GONE);
		}

		notificationCheckBox
				.setOnCheckedChangeListener(new NotificationToggleListener(this));

		shareLocationCheckBox
				.setOnCheckedChangeListener(new ShareLocationToggleListener(this));

		// All three buttons must be found before selectButton runs, because it touches each of
		// them.
		distance500Button = (Button) findViewById(R.id.setting_button_distance500);
		distance500Button.setOnClickListener(new Distance500ClickListener(this));
		distance1000Button = (Button) findViewById(R.id.setting_button_distance1000);
		distance1000Button.setOnClickListener(new Distance1000ClickListener(this));
		distance2000Button = (Button) findViewById(R.id.setting_button_distance2000);
		distance2000Button.setOnClickListener(new Distance2000ClickListener(this));

		float distance = Float.parseFloat(userConfig.getCurrentUser().distanceNotify);
		// A saved 500 without the senior service shows 1000 as chosen but keeps the stored value;
		// a value matching none of the constants leaves all buttons enabled.
		if (SettingsStore.DISTANCE_500 == distance) {
			if (hasSeniorService(userConfig.getCurrentUser().serviceType)) {
				selectButton(distance500Button);
			} else {
				selectButton(distance1000Button);
			}
		} else if (SettingsStore.DISTANCE_1000 == distance) {
			selectButton(distance1000Button);
		} else if (SettingsStore.DISTANCE_2000 == distance) {
			selectButton(distance2000Button);
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// showDialog builds a dialog here only the first time for each id, then reuses it.
		return buildDialog(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the edited current user back on every pause.
		userConfig.setCurrentUser(userConfig.getCurrentUser());
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (!AppServices.getInstance().isInitialized()) {
			// services are not initialized: restart from the splash screen
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Splash.class);
			startActivity(intent);
			finish();
		}
	}
}
