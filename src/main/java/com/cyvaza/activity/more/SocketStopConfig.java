/*
 * One-shot service that re-arms itself. onCreate clears its own pending alarm. For a signed-in
 * user, it schedules a wake-up alarm to run again at socketTimeEnd and sets socketIson to "false",
 * then stops itself.
 */
package com.cyvaza.activity.more;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.DateUtils;

public class SocketStopConfig extends Service {
	Context context = this;
	protected UserStore session = AppServices.getInstance()
			.getConfigManager();
	Logger logger = LoggerFactory.getLogger(SocketStopConfig.class);

	public void cancelAlarm() {

		Intent intent = new Intent(this, SocketStopConfig.class);
		PendingIntent sender = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(sender);

	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		// Cancelling first leaves no alarm when no user is signed in; when a user is present, set
		// replaces the matching alarm anyway.
		cancelAlarm();
		if (session != null && session.getCurrentUser() != null) {
			// 定时器设置
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent i = new Intent(this, SocketStopConfig.class);
			PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			am.set(AlarmManager.RTC_WAKEUP, DateUtils.getMillisForDay(new Integer(
					session.getCurrentUser().socketTimeEnd)), pi);
			session.getCurrentUser().socketIson = "false";
		}

		logger.debug("socket stop config has run......");

		this.stopSelf();
	}

}
