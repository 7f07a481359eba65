/*
 * Sends a message from one user to another through the app's message router and reports the
 * server's retcode to a Handler. The retcode goes out as message 6, under rtnData in the bundle.
 * The router later calls onResponse with the body, which is read whole and parsed as JSON. Read or
 * parse errors are only logged, so the handler then receives nothing.
 */
package com.cyvaza.activity.match;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageRequest implements ResponseListener {

	protected String fromUid = null;

	protected String toUid = null;

	protected int src = 0;
	
	protected int selfPay;

	protected UserStore userSession = AppServices.getInstance()
			.getConfigManager();

	/**
	 * send appends to this buffer without clearing it, so a second send on the same instance would
	 * repeat every parameter.
	 */
	protected StringBuilder params = new StringBuilder();

	protected String url = null;

	protected ResultHandler requestManager = AppServices.getInstance()
			.getMessageRouter();

	protected Handler handler = null;

	String clientId = AppServices.getInstance().getStringLookup().getValue("clientID");

	
	protected Logger logger=LoggerFactory.getLogger(SendMessageRequest.class);

	SendMessageRequest(String fromUid, String toUid, int src, int selfPay,Handler handler) {

		this.fromUid = fromUid;
		this.toUid = toUid;
		this.src = src;
		this.handler = handler;
		this.selfPay=selfPay;
	}

	@Override
	public void onResponse(Object request, InputStream is) {
		
		BufferedReader bufreader = new BufferedReader(new InputStreamReader(is));
		StringBuilder builder = new StringBuilder();

		String line;
		try {
			while ((line = bufreader.readLine()) != null) {
				builder.append(line);
			}

			Message msg = handler.obtainMessage();
			msg.what = 6;
			Bundle bundle = new Bundle();
			// A body without an integer retcode throws JSONException, and no message is sent.
			int rtnData = new JSONObject(builder.toString()).getInt("retcode");
			bundle.putInt("rtnData", rtnData);
			msg.setData(bundle);
			handler.sendMessage(msg);

		} catch (IOException e) {
			logger.warn("sendLuckAccess has error : " + e);
		} catch (JSONException e) {
			logger.warn("split json has error in sendLuckAccess : " + e);
		}
	}

	public void send() {

		url = "msg/dosend.php?";
		params.append("from=").append(fromUid).append("&to=").append(toUid);
		params.append("&clientid=").append(clientId);
		params.append("&src=").append(src);
		params.append("&self_pay=").append(selfPay);
		// If systemLuck is "true", only withtype 1 is added. Otherwise the user's own luckContent
		// goes out as content with withtype 0, placeholder subject and reply id, and a send time.
		boolean hasLuck = ((userSession.getCurrentUser().systemLuck
				.equals("true")) ? true : false);

		String luckContent = userSession.getCurrentUser().luckContent;
		if (!hasLuck) {
			params.append("&subject=").append("NO_SUBJECT");
			params.append("&content=");
			try {
				// URLEncoder turns spaces into + and non-ASCII characters into UTF-8 percent
				// escapes.
				params.append(URLEncoder.encode(luckContent, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				logger.error("has UnsupportedEncodingException ",e);
			}
			params.append("&reply_msg_id=");
			params.append("NO_REPLY_MSG_ID");
			params.append("&withtype=");
			params.append("0");
			// The send time is in whole seconds; for example, 1700000000123 ms becomes 1700000000.
			params.append("&reply_send_time=").append(
					System.currentTimeMillis() / 1000);
		} else {
			params.append("&withtype=");
			params.append("1");

		}
		requestManager.parseText(this, new String[] { url, params.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");

	}
}
