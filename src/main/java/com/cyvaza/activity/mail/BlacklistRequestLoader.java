/*
 * Builds a blacklist request for the current user, sends it through the app's message router, and
 * passes the server reply to a UI Handler. Callers set the handler, the type and, for add and
 * delete, the target id before calling requestBlacklist. The router calls back onResponse, which
 * keeps only the reply to the latest request and hands the joined text to parseResult. parseResult
 * posts code 2 with the text and type; a missing user or an empty reply posts code 8.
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
import com.cyvaza.service.resource.StringLookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BlacklistRequestLoader implements ResponseListener {

	protected Handler handler;
	protected String msgId;

	protected UserStore userManager;
	protected ResultHandler requestSender;
	protected Logger logger;

	protected String type;
	/**
	 * Token returned by parseText for the latest request; a reply carrying any other token is
	 * ignored, so a newer request replaces an older one.
	 */
	protected Object requestToken;

	public BlacklistRequestLoader() {

		userManager = AppServices.getInstance().getConfigManager();
		requestSender = AppServices.getInstance().getMessageRouter();

		logger = LoggerFactory.getLogger(BlacklistRequestLoader.class);
	}

	// 构造黑名单参数并发出请求
	public void requestBlacklist() {

		// The handler must already be set, because this path posts code 8 to it.
		if (userManager.getCurrentUser() == null) {
			// 加载异常显示处理
			handler.sendEmptyMessage(8);
			logger.warn("current user is null!");
			return;
		}

		StringBuffer parameter = new StringBuffer();

		// Matching ignores case, but type is sent as given. For "add" with user 42 and msgId "7"
		// the string becomes uid=42&type=add&black_uid=7&mod=0 before the client id. Any other
		// type leaves only the &clientid= part.
		if (type.equalsIgnoreCase("add")) {
			parameter.append("uid=");
			parameter.append(userManager.getCurrentUser().userId);

			parameter.append("&type=");
			parameter.append(type);

			parameter.append("&black_uid=");
			parameter.append(msgId);

			parameter.append("&mod=");
			parameter.append("0");
		} else if (type.equalsIgnoreCase("query")) {
			parameter.append("uid=");
			parameter.append(userManager.getCurrentUser().userId);

			parameter.append("&type=");
			parameter.append(type);

			// A query always asks for page 1 with 100 rows.
			parameter.append("&p=");
			parameter.append("1");

			parameter.append("&rows=");
			parameter.append("100");

		} else if (type.equalsIgnoreCase("delete")) {
			parameter.append("uid=");
			parameter.append(userManager.getCurrentUser().userId);

			parameter.append("&type=");
			parameter.append(type);

			parameter.append("&black_uid=");
			parameter.append(msgId);
		}

		parameter.append("&clientid=");
		StringLookup sl = AppServices.getInstance().getStringLookup();
		parameter.append(sl.getValue("clientID"));

		requestToken = requestSender.parseText(this, new String[] {
				"relation/http_blacklist.php?", parameter.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// 接收应答，拼接数据
	@Override
	public void onResponse(Object request, InputStream content)
			throws IOException {
		// Replies that arrive with no pending request, or for an older token, are dropped before
		// anything is reported to the router.
		if (requestToken == null || !request.equals(requestToken)) {
			return;
		}
		requestSender.setResult(request);

		String text = null;
		StringBuilder builder = null;
		String line;
		BufferedReader reader = null;

		builder = new StringBuilder();
		// Lines are joined without separators, so line breaks in the reply are lost.
		reader = new BufferedReader(new InputStreamReader(content));
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		text = builder.toString();

		parseResult(request, text);
	}

	public void parseResult(Object request, String text) {
		if (text == null || text.equals("")) {
			// 数据异常显示处理
			handler.sendEmptyMessage(8);
			return;
		}

		Message msg = new Message();
		msg.what = 2;
		Bundle bd = new Bundle();
		bd.putString("result", text);
		// type is read when the reply is delivered, so changing it between request and reply tags
		// the result with the new value.
		bd.putString("type", type);
		msg.setData(bd);
		handler.sendMessage(msg);

	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setType(String type) {
		this.type = type;

	}
}
