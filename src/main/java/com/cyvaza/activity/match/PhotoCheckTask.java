/*
 * Asks the server, at most once per calendar day, for the current user's photo data and hands the
 * raw reply to a UI handler. checkPhotoDate compares a stored check date with today and, when they
 * differ or none is stored, calls requestPhotoCheck and stores the current time. requestPhotoCheck
 * builds a query and passes it to the message router with this object as listener, and onResponse
 * later posts the whole body to handler as message 35. accountData is read once, when the task is
 * created.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.util.SettingsStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PhotoCheckTask implements ResponseListener {
	protected UserStore accountInfo = AppServices.getInstance()
			.getConfigManager();
	protected UserInfo accountData = accountInfo.getCurrentUser();
	protected StringLookup settingsService = AppServices.getInstance()
			.getStringLookup();
	protected ResultHandler networkClient = AppServices.getInstance()
			.getMessageRouter();
	protected Handler handler;
	Logger logger = LoggerFactory.getLogger(PhotoCheckTask.class);

	PhotoCheckTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Both looked_uid and uid carry the current user's id; the path and query go to parseText as
	 * two separate array entries, tagged as a data request to the normal server.
	 */
	public void requestPhotoCheck() {
		StringBuffer params = new StringBuffer("");
		params.append("looked_uid=");
		params.append(this.accountData.userId);
		params.append("&type=");
		params.append("photo");
		params.append("&access=");
		params.append("1");
		params.append("&uid=");
		params.append(this.accountData.userId);
		params.append("&ifself=");
		params.append("1");
		params.append("&clientid=").append(
				this.settingsService.lookupNoneEncryption("clientID"));
		String[] strs = { "photo/http_get.php?", params.toString() };
		this.networkClient.parseText(PhotoCheckTask.this, strs,
				"REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}

	/**
	 * Only the yyyy-MM-dd part counts: a check stored at 23:50 and a call at 00:10 give different
	 * day strings, so a new request goes out after twenty minutes, while two calls on the same day
	 * send just one.
	 */
	public void checkPhotoDate(Context context) {
		SimpleDateFormat dayFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date lastCheckDate = SettingsStore.getDate(context,
				R.string.prefs_match_check_photo_date);
		String lastCheckDay = null;
		String today = null;
		// With no config manager or no current user nothing is sent and the stored date stays
		// unchanged.
		if (this.accountInfo != null) {
			UserInfo userInfo = this.accountInfo.getCurrentUser();
			if (userInfo != null) {

				if (lastCheckDate != null) {
					lastCheckDay = dayFormat.format(lastCheckDate);
					Calendar calendar = Calendar.getInstance();
					Date now = calendar.getTime();
					today = dayFormat.format(now);
					if (today.equalsIgnoreCase(lastCheckDay)) {
						return;
					}
					requestPhotoCheck();
					// The date is stored as soon as the request is issued, not when a reply
					// arrives, so a request that fails still counts as today's check.
					SettingsStore.putDate(context,
							R.string.prefs_match_check_photo_date, new Date());
				} else {
					requestPhotoCheck();
					SettingsStore.putDate(context,
							R.string.prefs_match_check_photo_date, new Date());
				}
			}
		}
		return;
	}

	@Override
	public void onResponse(Object o, InputStream inputStream)
			throws IOException {
		// The reader uses the platform default charset, and readLine strips line breaks, so a
		// multi-line reply becomes one string.
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream));
		StringBuffer reply = new StringBuffer("");
		String line = "";
		while (true) {
			line = reader.readLine();
			if (line == null) {
				break;
			}
			reply.append(line);
		}
		// The text travels under "rtnData" in the data Bundle, not in message.obj.
		Message message = handler.obtainMessage();
		message.what = 35;
		Bundle data = new Bundle();
		data.putString("rtnData", reply.toString());
		message.setData(data);
		handler.sendMessage(message);
	}
}
