/*
 * Background service that reports the user's location and polls for nearby results. onStartCommand
 * builds a new Timer with three tasks that start after one second. requestNearby and
 * submitLocation send their queries through the message router and keep each returned handle.
 * onResponse posts the reply to NearByResultHandler as message 1 for submitLocation or 2 for
 * requestNearby, and onEvent turns a connection error into message 0. onDestroy cancels the tasks
 * and the timer.
 */
package com.cyvaza.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.location.LocationService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLocationAndNearByService extends Service implements EventListener, ResponseListener {

	protected UserStore userSession = AppServices.getInstance().getConfigManager();
	protected LocationService locationHelper = AppServices.getInstance().getLocationHub();
	protected ResultHandler httpClient = AppServices.getInstance().getMessageRouter();
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	protected EventBus sessionManager = AppServices.getInstance().getEventBus();
	protected boolean enabled = true;
	protected boolean firstRun = true;
	protected LocationSubmitTask locationTask;
	protected LocationUpdateTask nearbyTask;
	protected NearByUpdateTask notifyTask;
	protected Location location;
	protected Timer timer;
	protected Handler handler = new NearByResultHandler(this);
	/**
	 * Handle of the latest requestNearby call, matched in onResponse.
	 */
	protected Object nearbyRequest;
	/**
	 * Holds the handle from submitLocation, not from requestNearby.
	 */
	protected Object notifyRequest;
	// / flag indicating whether the service has been destroyed
	protected boolean destroyed;
	protected NotificationManager notificationManager;
	protected Context context;

	protected void showMissedNotification(int missed) {
		Notification note = new Notification(R.drawable.icon,
			getString(R.string.title_missed_encounters),
			System.currentTimeMillis());
		note.number = missed;
		note.defaults |= Notification.DEFAULT_SOUND;
		// The vibration pattern alternates off and on: start at once, vibrate 100 ms, pause 200
		// ms, vibrate 300 ms.
		note.vibrate = new long[] {0, 100, 200, 300};

		Intent intent = new Intent(this, Splash.class);
		// Opening the notification goes through Splash, whose "page" extra selects MainTab page 4.
		intent.putExtra("page", 4);
		intent.putExtra("missed", 1);
		// A unique action keeps each PendingIntent distinct, so a new notification doesn't reuse
		// an older intent's extras.
		intent.setAction("" + System.currentTimeMillis());
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);
		note.contentIntent = pending;
		// Assigning replaces the whole flag set, leaving only auto-cancel, so the notification
		// clears when tapped.
		note.flags = Notification.FLAG_AUTO_CANCEL;
		note.setLatestEventInfo(this,
			getString(R.string.title_missed_encounters),
			getString(R.string.content_missed_encounters).replace("n", "" + missed), pending);
		// The icon id doubles as the notification id, so a newer notice replaces the one shown.
		notificationManager.notify(R.drawable.icon, note);
	}

	/**
	 * The location is only checked for null. The query sends uid and maxDis, the saved
	 * notification distance, for example uid=7&maxDis=1.0.
	 */
	public void requestNearby(Location lastLocation) {
		if (lastLocation != null) {

			StringBuffer data = new StringBuffer().append("uid=").append(
					userSession.getCurrentUser().userId).append("&maxDis=").append(
					userSession.getCurrentUser().distanceNotify);
			String urls[] = {"notifynew.php?", data.toString()};
			nearbyRequest = httpClient.parseText(this, urls,
				"REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
		} else {
			logger.debug("nearby location is null");
		}

	}

	/**
	 * Sends the location to the location server. Only non-zero latitude and longitude are sent;
	 * zero or missing coordinates are just logged. For example, lat 31.2 and lng 121.5
	 * give uid=7&loc={"lng":121.5,"lat":31.2}.
	 */
	void submitLocation(Location location) {
		StringBuffer params = new StringBuffer()
				.append("uid=").append(userSession.getCurrentUser().userId);
		JSONObject geoInfo = new JSONObject();
		if(location !=null && location.getLatitude()!= 0 && location.getLongitude()!=0) {
			try {
				geoInfo.put("lng", location.getLongitude());
				geoInfo.put("lat", location.getLatitude());
				params.append("&loc=").append(geoInfo.toString());
				String uri[] = { "userGeoInfo.php?", params.toString() };
				notifyRequest=httpClient.parseText(this, uri, "REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
			}catch(JSONException e){
				logger.error("location parse data error:",e);
			}
		}else{
			logger.info("submit location is null");
		}
	}

	@Override
	public void onResponse(Object requestHandle, InputStream serverStream) throws IOException {
		// The body is read before the handle is matched, so even unknown replies are consumed and
		// joined without line breaks.
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				serverStream));
		String line = null;

		while ((line = reader.readLine()) != null) {
			result.append(line);
		}
		if (requestHandle.equals(notifyRequest)) {
			httpClient.setResult(requestHandle);
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result.toString();
			handler.sendMessage(msg);
		} else if (requestHandle.equals(nearbyRequest)) {
			httpClient.setResult(requestHandle);
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = result.toString();
			handler.sendMessage(msg);
		} else {
			logger.error("httpservice error");
		}

	}

	@Override
	public void onEvent(Object id, String action) {
		// Only connection errors are handled; other actions are ignored.
		if (action.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// A started-only service; it can't be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This relies on onStartCommand having run, because the tasks and the timer are created
		// there.
		locationTask.cancel();
		nearbyTask.cancel();
		notifyTask.cancel();
		timer.cancel();
		destroyed = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeat start cancels the previous timer and its tasks before rescheduling, so the
		// tasks never run twice over.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		locationTask = new LocationSubmitTask(this);
		nearbyTask = new LocationUpdateTask(this);
		notifyTask = new NearByUpdateTask(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		context = this;
		timer.purge();
		// The location submit and nearby tasks run hourly (3600000 ms) and the notify task every
		// 30 minutes (1800000 ms), each first after 1000 ms.
		timer.scheduleAtFixedRate(locationTask, 1000, 3600000);
		timer.scheduleAtFixedRate(nearbyTask, 1000, 3600000);
		timer.scheduleAtFixedRate(notifyTask, 1000, 1800000);

		return super.onStartCommand(intent, flags, startId);
	}

}
