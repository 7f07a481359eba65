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

/**
 * Asks the server about the current user's own photo access and posts the raw reply to the handler
 * as message 35.
 */
public class PhotoCheckTask implements ResponseListener {
	protected UserStore accountInfo = AppServices.getInstance()
			.getConfigManager();
	/**
	 * Fetched once when the task is built.
	 */
	protected UserInfo accountData = accountInfo.getCurrentUser();
	protected StringLookup settingsService = AppServices.getInstance()
			.getStringLookup();
	protected ResultHandler networkClient = AppServices.getInstance()
			.getMessageRouter();
	protected Handler handler;
	Logger logger = LoggerFactory.getLogger(PhotoCheckTask.class);

	PhotoCheckTask(Handler paramHandler) {
		this.handler = paramHandler;
	}

	/**
	 * Builds, for uid 123, "looked_uid=123&type=photo&access=1&uid=123&ifself=1&clientid=…".
	 * Values are appended without URL encoding.
	 */
	public void requestPhotoCheck() {
		StringBuffer localStringBuffer = new StringBuffer("");
		localStringBuffer.append("looked_uid=");
		localStringBuffer.append(this.accountData.userId);
		localStringBuffer.append("&type=");
		localStringBuffer.append("photo");
		localStringBuffer.append("&access=");
		localStringBuffer.append("1");
		localStringBuffer.append("&uid=");
		localStringBuffer.append(this.accountData.userId);
		localStringBuffer.append("&ifself=");
		localStringBuffer.append("1");
		localStringBuffer.append("&clientid=").append(
				this.settingsService.lookupNoneEncryption("clientID"));
		String[] strs = { "photo/http_get.php?", localStringBuffer.toString() };
		this.networkClient.parseText(PhotoCheckTask.this, strs,
				"REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}

	/**
	 * At most one check per calendar day, comparing the stored date and now as "yyyy-MM-dd"
	 * strings. A missing stored date means check now. The date is saved right after the request is
	 * queued, not on success. Does nothing without a current user.
	 */
	public void checkPhotoDate(Context paramContext) {
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date localDate1 = SettingsStore.getDate(paramContext,
				R.string.prefs_match_check_photo_date);
		String date1 = null;
		String date2 = null;
		if (this.accountInfo != null) {
			UserInfo userInfo = this.accountInfo.getCurrentUser();
			if (userInfo != null) {

				if (localDate1 != null) {
					date1 = localSimpleDateFormat.format(localDate1);
					Calendar calendar = Calendar.getInstance();
					Date localDate2 = calendar.getTime();
					date2 = localSimpleDateFormat.format(localDate2);
					if (date2.equalsIgnoreCase(date1)) {
						return;
					}
					requestPhotoCheck();
					SettingsStore.putDate(paramContext,
							R.string.prefs_match_check_photo_date, new Date());
				} else {
					requestPhotoCheck();
					SettingsStore.putDate(paramContext,
							R.string.prefs_match_check_photo_date, new Date());
				}
			}
		}
		return;
	}

	@Override
	public void onResponse(Object o, InputStream inputStream)
			throws IOException {
		// Uses the platform default charset.
		BufferedReader localBufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		StringBuffer localStringBuffer = new StringBuffer("");
		String line = "";
		while (true) {
			line = localBufferedReader.readLine();
			if (line == null) {
				break;
			}
			// Lines are joined without their line breaks.
			localStringBuffer.append(line);
		}
		Message localMessage = handler.obtainMessage();
		localMessage.what = 35;
		Bundle localBundle = new Bundle();
		localBundle.putString("rtnData", localStringBuffer.toString());
		localMessage.setData(localBundle);
		handler.sendMessage(localMessage);
	}
}
