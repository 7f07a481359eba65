/*
 * Builds a distance query from a target uid and the device location, sends it through the message
 * router, and forwards the reply text to a handler as message 7. Callers must set the target uid
 * and the handler before calling requestDistance. onResponse drops any reply whose token does not
 * equal the one stored by the last requestDistance call.
 */
package com.cyvaza.activity.mail;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.MessageRouter;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Fetches the distance from this device's position to the target user and passes the raw reply to
 * the handler.
 */
public class DistanceLoader implements ResponseListener {

	protected Handler handler;
	protected Object requestToken;
	protected MessageRouter requestManager = AppServices.getInstance()
			.getMessageRouter();
	protected UserStore userSession = AppServices.getInstance()
			.getConfigManager();

	protected Location location;
	protected String targetUid;
	protected Logger logger;

	public DistanceLoader() {
		// The location is read only once, here, so every later requestDistance call reuses this
		// position even if the device has moved.
		location = AppServices.getInstance().getLocationHub().getLocation();
		logger = LoggerFactory.getLogger(getClass());
	}

	public void requestDistance() {
		StringBuffer query;
		// Without a current user no request is sent, and requestToken keeps its previous value.
		if (userSession.getCurrentUser() == null) {
			logger.warn("current user is null!");
			return;
		}

		query = new StringBuffer();
		// Example query: uid=42&loc={"lng":116.4,"lat":39.9}; without a location lng and lat are empty.
		query.append("uid=").append(targetUid).append("&loc=").append(
				"{\"lng\":").append(location != null ? location.getLongitude() : "").append(
				",\"lat\":").append(location != null ? location.getLatitude() : "").append("}");
		// The returned token is kept so that onResponse can match the reply to this request.
		requestToken = requestManager.parseText(this, new String[] {
				"distance.php?", query.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public void setHandler(Handler newHandler) {
		handler = newHandler;
	}

	@Override
	public void onResponse(Object token, InputStream inputStream)
			throws IOException {
		if (!token.equals(requestToken))
			return;

		requestManager.setResult(token);
		StringBuffer reply = new StringBuffer();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream));
		// Lines are joined without separators, so any line breaks in the reply are lost before it
		// reaches the handler.
		while (true) {
			String line = reader.readLine();
			if (line == null)
				break;
			reply.append(line);
		}
		logger.debug("distance data result:" + reply);
		Message message = new Message();
		message.what = 7;
		message.obj = reply.toString();
		// setHandler must have been called first; with a null handler this line throws a
		// NullPointerException.
		handler.sendMessage(message);

	}

}
