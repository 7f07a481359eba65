/*
 * Edits the settings for socket push notifications: on or off, sound, vibration and a daily hour
 * window, all kept as strings on the current user. The window is picked in a
 * SocketRangePickerDialog. onChange stores the new hours and reschedules two AlarmManager alarms
 * that start the SocketStartConfig and SocketStopConfig services at the window's start and end
 * hours. onPause passes the current user to setCurrentUser, and onResume sends the user to Splash
 * when the app services are not initialized.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.Splash;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SocketRangePickerDialog;
import com.cyvaza.activity.search.SearchCondition;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.socket.SocketConnection;
import com.cyvaza.util.DateUtils;

import java.util.Calendar;

public class SocketSetting extends Activity implements OnChangeListener {
	protected Context context;
	protected TextView intervalText;
	protected TableRow timeRow;
	protected CheckBox notifyCheckBox;
	protected CheckBox audioCheckBox;
	protected CheckBox vibrateCheckBox;
	protected UserStore userSession;
	protected Logger logger;
	protected SocketConnection socketManager;
	protected Logger classLogger;

	/**
	 * Copies taken in the constructor; onCreate reads these copies, not the live user fields.
	 */
	String notifyEnabled;
	String startHourSetting;
	String endHourSetting;
	String audioEnabled;
	String vibrateEnabled;

	/**
	 * Window state for the picker: position holds the start hour and hasUnit the end hour.
	 */
	protected SearchCondition ageRange;
	Handler handler;

	public SocketSetting() {
		this.logger = LoggerFactory.getLogger(SocketSetting.class);
		this.userSession = AppServices.getInstance().getConfigManager();
		this.socketManager = AppServices.getInstance().getSocketClient();
		this.classLogger = LoggerFactory.getLogger(getClass());

		this.notifyEnabled = this.userSession.getCurrentUser().socketIson;
		this.startHourSetting = this.userSession.getCurrentUser().socketTimeFrom;
		this.endHourSetting = this.userSession.getCurrentUser().socketTimeEnd;
		this.audioEnabled = this.userSession.getCurrentUser().socketAudioType;
		this.vibrateEnabled = this.userSession.getCurrentUser().socketVibrateType;

		this.ageRange = new SearchCondition();
		this.handler = new Handler();
	}

	// time of the given hour, on the next day if it is not after the current hour
	public long computeAlarmTime(int hour, int currentHour) {
		// An hour equal to the current one also counts as passed. Example: hour 9 at current hour
		// 10 takes tomorrow's date and hour 21 takes today's. The day and the hour are joined with
		// a dash and parsed by DateUtils.parseCalendar.
		String day = hour <= currentHour ? DateUtils
				.addDays(DateUtils.getToday(), 1) : DateUtils.getToday();
		return DateUtils
				.parseCalendar(new StringBuilder().append(day)
						.append("-").append(hour).toString())
				.getTimeInMillis();
	}

	/**
	 * Only id 0 gets a dialog; any other id returns null. The picker starts from ageRange and
	 * reports back through onChange.
	 */
	public AlertDialog createRangeDialog(int id) {
		SocketRangePickerDialog dialog = null;
		switch (id) {
		case 0:
			dialog = new SocketRangePickerDialog(this.context,
					this, this.ageRange);
		}
		return dialog;
	}

	protected void disableTimeSetting() {
		this.timeRow.setOnClickListener(new SocketNoOpClickListener(this));
		this.audioCheckBox.setClickable(false);
		this.vibrateCheckBox.setClickable(false);
	}

	protected void enableTimeSetting() {
		this.timeRow.setOnClickListener(new SocketDialogClickListener(this));
		this.audioCheckBox.setClickable(true);
		this.vibrateCheckBox.setClickable(true);
	}

	/**
	 * These intents name the same service classes with request code 0 as in scheduleAlarms, so the
	 * PendingIntents match the scheduled ones and cancel removes those alarms.
	 */
	public void cancelAlarms() {
		Intent startIntent = new Intent(this, SocketStartConfig.class);
		PendingIntent startOperation = PendingIntent
				.getService(this, 0, startIntent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
		alarmManager.cancel(startOperation);
		Intent stopIntent = new Intent(this, SocketStopConfig.class);
		alarmManager.cancel(PendingIntent.getService(this, 0,
				stopIntent, 0));
	}

	public void scheduleAlarms() {
		// Field 11 is Calendar.HOUR_OF_DAY, 0 to 23. socketIson is then set by whether that hour
		// falls inside the window.
		int i = Calendar.getInstance().get(11);

		int j = new Integer(
				this.userSession.getCurrentUser().socketTimeFrom).intValue();
		int k = new Integer(this.userSession.getCurrentUser().socketTimeEnd)
				.intValue();

		// The window includes both end hours and wraps past midnight when the start is after the
		// end.
		if (j <= k ? (j <= i) && (i <= k) : (j <= i) || (i <= k)) {
			// Example: a window from 22 to 6 is on at hour 23 and off at hour 12; a window from 9
			// to 21 is on at hour 21.
			this.userSession.getCurrentUser().socketIson = "true";
		} else {
			this.userSession.getCurrentUser().socketIson = "false";
		}

		AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
		Intent startIntent = new Intent(this, SocketStartConfig.class);
		PendingIntent startOperation = PendingIntent.getService(this, 0,
				startIntent, 0);
		// Alarm type 0 is RTC_WAKEUP, a wall-clock time that wakes the device; each alarm set this
		// way fires once.
		alarmManager.set(0, computeAlarmTime(j, i), startOperation);

		Intent stopIntent = new Intent(this, SocketStopConfig.class);
		PendingIntent stopOperation = PendingIntent.getService(this, 0,
				stopIntent, 0);
		alarmManager.set(0, computeAlarmTime(k, i), stopOperation);
	}

	@Override
	public void onChange(int type, String tag,
			int[] values) {
		// Only the picker tagged "age" is handled. Picker positions are zero-based, so values {8,
		// 20} display as 9:00 - 21:00 and are stored as "9" and "21".
		if ((tag == null) || (!(tag.equals("age"))))
			return;
		int i = 1 + values[0];
		int j = 1 + values[1];

		this.intervalText.setText(new StringBuilder().append(i)
				.append(":00 - ").append(j).append(":00").toString());

		this.userSession.getCurrentUser().socketTimeFrom = new Integer(i)
				.toString();
		this.userSession.getCurrentUser().socketTimeEnd = new Integer(j)
				.toString();

		// The old alarms are cancelled before new ones are set for the new hours.
		cancelAlarms();
		scheduleAlarms();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socketsetting);
		this.context = this;
		this.notifyCheckBox = ((CheckBox) findViewById(R.id.socket_notification_checkbox));
		this.audioCheckBox = ((CheckBox) findViewById(R.id.socket_audio_checkbox));
		this.vibrateCheckBox = ((CheckBox) findViewById(R.id.socket_vibrate_checkbox));

		// A box is checked only for the exact string "true"; null or any other text leaves it
		// unchecked.
		boolean notifyOn = (this.notifyEnabled != null)
				&& (this.notifyEnabled.equals("true"));
		this.notifyCheckBox.setChecked(notifyOn);

		boolean audioOn = (this.audioEnabled != null)
				&& (this.audioEnabled.equals("true"));
		this.audioCheckBox.setChecked(audioOn);

		boolean vibrateOn = (this.vibrateEnabled != null)
				&& (this.vibrateEnabled.equals("true"));
		this.vibrateCheckBox.setChecked(vibrateOn);

		this.intervalText = ((TextView) findViewById(R.id.socket_setting_interval_textview3));

		this.timeRow = ((TableRow) findViewById(R.id.time_setting));

		// With no stored hours the window defaults to 9 to 21.
		if (this.startHourSetting == null)
			this.ageRange.position = 9;
		else {
			this.ageRange.position = new Integer(this.startHourSetting)
					.intValue();
		}
		if (this.endHourSetting == null)
			this.ageRange.hasUnit = 21;
		else {
			this.ageRange.hasUnit = new Integer(this.endHourSetting).intValue();
		}
		this.intervalText.setText(new StringBuilder()
				.append(String.valueOf(this.ageRange.position)).append(":00 - ")
				.append(String.valueOf(this.ageRange.hasUnit)).append(":00")
				.toString());

		this.timeRow.setOnClickListener(new SocketDialogClickListener(this));

		this.notifyCheckBox
				.setOnCheckedChangeListener(new SocketSwitchListener(this));

		this.audioCheckBox
				.setOnCheckedChangeListener(new PushSoundSwitchListener(this));

		this.vibrateCheckBox
				.setOnCheckedChangeListener(new PushVibrateSwitchListener(this));
	}

	@Override
	public Dialog onCreateDialog(int id) {
		return createRangeDialog(id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes the current user, with any changes made on this screen, back to setCurrentUser.
		this.userSession.setCurrentUser(this.userSession.getCurrentUser());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the app services are not initialized, Splash is started and this screen is closed.
		if (!(AppServices.getInstance().isInitialized())) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Splash.class);
			startActivity(intent);
			finish();
		}
	}
}
