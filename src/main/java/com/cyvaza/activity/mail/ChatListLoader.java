/*
 * Requests the chat history between the current user and another user, and delivers it to a UI
 * Handler as a parsed JSON array. The caller sets the handler and the other user's id, then calls
 * requestChatList. The router calls back onResponse, which checks the reply against the stored
 * token, joins the body into one string and passes it to parseChatList. Success posts code 1 with
 * the array; a missing user, an empty body or invalid JSON posts code 8.
 */
package com.cyvaza.activity.mail;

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

import org.json.JSONArray;
import org.json.JSONException;

public class ChatListLoader implements ResponseListener {

	protected Handler handler;
	protected String anotherUid;

	protected UserStore userManager;
	protected ResultHandler requestSender;
	protected Logger logger;

	protected Object requestToken;

	public ChatListLoader() {

		userManager = AppServices.getInstance().getConfigManager();
		requestSender = AppServices.getInstance().getMessageRouter();

		logger = LoggerFactory.getLogger(ChatListLoader.class);
	}

	// 构造聊天记录参数并发出请求
	public void requestChatList() {

		// Posts code 8 before logging, so the handler must be set even when no request is sent.
		if (userManager.getCurrentUser() == null) {
			// 加载异常显示处理
			handler.sendEmptyMessage(8);
			logger.warn("current user is null!");
			return;
		}

		StringBuffer parameter = new StringBuffer();

		// With user 42 and anotherUid "9" the query reads uid=42&another_uid=9&clientid=... .
		parameter.append("uid=");
		parameter.append(userManager.getCurrentUser().userId);

		parameter.append("&another_uid=");
		parameter.append(anotherUid);

		parameter.append("&clientid=");
		StringLookup sl = AppServices.getInstance().getStringLookup();
		parameter.append(sl.getValue("clientID"));

		requestToken = requestSender.parseText(this, new String[] {
				"msg/chat.php?", parameter.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	// 接收应答，拼接数据
	@Override
	public void onResponse(Object request, InputStream content)
			throws IOException {
		// Only the reply matching the token from the last requestChatList call is processed.
		if (requestToken == null || !request.equals(requestToken)) {
			return;
		}
		requestSender.setResult(request);

		String text = null;
		StringBuilder builder = null;
		String line;
		BufferedReader reader = null;

		builder = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(content));
		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}
		// The whole joined body is logged before parsing.
		logger.debug("get chat list result:" + builder);

		text = builder.toString();

		parseChatList(request, text);
	}

	public void parseChatList(Object request, String text) {
		if (text == null || text.equals("")) {
			// 数据异常显示处理
			handler.sendEmptyMessage(8);
			return;
		}
		final JSONArray array;

		try {
			// The reply must be a top-level JSON array; an object or plain text throws and becomes
			// code 8. MailReadHandler's case 1 casts obj back to JSONArray.
			array = new JSONArray(text);

			Message msg = new Message();
			msg.what = 1;
			msg.obj = array;
			handler.sendMessage(msg);

		} catch (final JSONException e) {
			logger.error("parse chat data error:" + text, e);
			// 数据异常显示处理
			handler.sendEmptyMessage(8);
			return;
		}

	}

	public void setAnotherUid(String anotherUid) {
		this.anotherUid = anotherUid;
	}
}
