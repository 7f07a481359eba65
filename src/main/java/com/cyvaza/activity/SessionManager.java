/*
 * Fetches person data for one user. sendRequest posts looked_uid to cc/person_service.php on the
 * normal server and keeps the returned handle. onResponse passes the matching reply to the handler
 * as message 4. setLookedUid and setHandler have to be called before the request, since onResponse
 * uses the handler without a check.
 */
package com.cyvaza.activity;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SessionManager implements ResponseListener {
	protected ResultHandler httpClient = AppServices.getInstance().getMessageRouter();
	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected Object requestId;
	protected Handler handler;
	protected String lookedUid;

	public void sendRequest() {
		StringBuffer data = new StringBuffer().append("looked_uid=").append(
				lookedUid);
		String urls[] = {"cc/person_service.php?", data.toString()};
		requestId = httpClient.parseText(this, urls, "REQUEST_TYPE_DATA",
			"SERVER_TYPE_NORMAL");
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object id, InputStream serverStream)
			throws IOException {
		// Replies for other handles are ignored, and their stream is left unread.
		if (id.equals(requestId)) {
			httpClient.setResult(id);
			StringBuilder result = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					serverStream));
			String line = null;
			// readLine drops line breaks, so a multi-line reply arrives as one joined string.
			while ((line = reader.readLine()) != null) {
				result.append(line);
			}
			Message msg = new Message();
			msg.what = 4;
			msg.obj = result.toString();
			handler.sendMessage(msg);
			logger.debug("service type result:" + result);
		}
	}

	public void setLookedUid(String lookedUid) {
		this.lookedUid = lookedUid;
	}

}
