/*
 * Fetches one mail's detail for the current user and posts the parsed JSON to a UI Handler.
 * Callers set the handler, msgId, box type and list position, then call requestDetail. The router
 * calls back onResponse, which checks the reply against the stored token, joins the body into one
 * string and passes it to parseDetail. Success posts code 6 with the JSONObject as obj and the
 * position under "pos". An empty body or invalid JSON posts code 7.
 */
package com.cyvaza.activity.mail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.resource.StringLookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class MailDetailLoader implements ResponseListener {

	protected Handler handler;
	protected String msgId;
	protected String boxType;

	/**
	 * List position of the mail; it is read when the reply is parsed, not when the request is
	 * sent.
	 */
	protected int position;

	protected EventBus userInfo;
	protected UserStore userManager;

	protected ResultHandler requestSender;

	protected StringLookup settings;

	/**
	 * Token from the last parseText call. onResponse has a parameter with the same name, hence
	 * this.request there.
	 */
	protected Object request;

	protected Logger logger;

	public MailDetailLoader() {

		userInfo = AppServices.getInstance().getEventBus();
		userManager = AppServices.getInstance().getConfigManager();

		requestSender = AppServices.getInstance().getMessageRouter();

		settings = AppServices.getInstance().getStringLookup();

		logger = LoggerFactory.getLogger(MailDetailLoader.class);

	}

	public void requestDetail() {

		// A missing user only logs here; no message reaches the handler, so the caller gets no
		// callback.
		if (userManager.getCurrentUser() == null) {
			logger.warn("current user is null!");
			return;
		}

		StringBuffer parameter = new StringBuffer();

		// With user 42, msgId "100" and boxType "1" the query reads
		// uid=42&msg_id=100&boxtype=1&clientid=... .
		parameter.append("uid=");
		parameter.append(userManager.getCurrentUser().userId);

		parameter.append("&msg_id=");
		parameter.append(msgId);

		parameter.append("&boxtype=");
		parameter.append(boxType);

		parameter.append("&clientid=");
		StringLookup sl = AppServices.getInstance().getStringLookup();
		parameter.append(sl.getValue("clientID"));

		request = requestSender.parseText(this, new String[] {
				"msg/showmsg.php?", parameter.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object request, InputStream content)
			throws IOException {
		if (this.request == null || !request.equals(this.request)) {
			return;
		}
		requestSender.setResult(request);
		String reply = null;

		StringBuilder builder = new StringBuilder();
		String line;
		// Lines are joined without separators before logging and parsing.
		BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		logger.debug("pre read mail result:" + builder);
		reply = builder.toString();
		parseDetail(request, reply);
	}

	public void parseDetail(Object request, String detailResp) {
		if (detailResp == null || detailResp.equals("")) {
			handler.sendEmptyMessage(7);
			return;
		}
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(detailResp);
			Message msg = new Message();
			msg.what = 6;
			Bundle data = new Bundle();
			// The position goes in the Bundle while obj carries the JSONObject, so a receiver
			// reads both parts of the message.
			data.putInt("pos", position);
			msg.obj = jsonObj;
			msg.setData(data);

			handler.sendMessage(msg);
		} catch (JSONException e) {
			logger.error("pre read mail parse json error:" + detailResp, e);
			handler.sendEmptyMessage(7);
			return;
		}

	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;

	}

	public void setBoxType(String type) {
		this.boxType = type;

	}
}
