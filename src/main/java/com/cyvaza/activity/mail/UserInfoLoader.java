/*
 * Sends user-info queries, avatar lookups and direct image downloads for a target user through the
 * message router, and reports the replies to a handler. Each request handle is kept in its own
 * field so onResponse can route a reply: info and avatar-lookup replies are read as text and
 * parsed as JSON, while image replies are decoded as a bitmap. The setters for target uid, info
 * types, source, url and handler must be called before the requests that read them. Codes sent: 3
 * info JSON, 4 avatar lookup JSON, 5 bitmap, 7 empty reply, 8 parse error.
 */
package com.cyvaza.activity.mail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLoader implements ResponseListener {
	protected Handler handler;
	protected Object infoRequest, headerRequest, avatarRequest;
	protected Logger logger;
	protected ResultHandler requestSender;
	protected UserStore userManager;
	/**
	 * Sent as src only when it is positive.
	 */
	protected int source;
	protected ArrayList infoTypes;
	protected String targetUid;
	protected String url;

	public UserInfoLoader() {
		userManager = AppServices.getInstance().getConfigManager();
		requestSender = AppServices.getInstance().getMessageRouter();
		logger = LoggerFactory.getLogger(UserInfoLoader.class);
	}

	/**
	 * Needs targetUid and infoTypes set first; with no user it logs and returns without telling
	 * the handler.
	 */
	public void queryInfo() {
		if (userManager.getCurrentUser() == null) {
			logger.warn("current user is null!");
			return;
		}
		String uid = userManager.getCurrentUser().userId;
		StringBuffer params = new StringBuffer();
		params.append("uid=");
		params.append(uid);
		params.append("&q_uid=");
		params.append(this.targetUid);

		// Types are joined by commas inside brackets, so 1, 2 and 5 give [1,2,5] once the trailing
		// comma is removed; with an empty list the opening bracket is removed instead, leaving ].
		params.append("&userinfotypes=").append("[");
		for (int i = 0; i < this.infoTypes.size(); i++) {
			params.append(this.infoTypes.get(i)).append(",");
		}
		params.deleteCharAt(params.length() - 1);
		params.append("]");

		// ifself is 1 when the target is the current user, compared ignoring case.
		params.append("&ifself=").append(this.targetUid.equalsIgnoreCase(uid) ? 1 : 0);
		if (this.source > 0) {
			params.append("&src=").append(this.source);
		}
		this.infoRequest = this.requestSender.parseText(this, new String[] { "uic/infoquery.php?", params.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object req, InputStream in) throws IOException {
		// The null checks keep an unset handle from matching; the two text branches differ only in
		// their log line.
		if ((this.infoRequest != null) && (req.equals(this.infoRequest))) {
			String r = null;
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while ((r = br.readLine()) != null) {
				sb.append(r);
			}
			logger.debug("info query result:" + sb);
			handleResult(req, sb.toString());
		} else if ((this.headerRequest != null) && (req.equals(this.headerRequest))) {
			String r = null;
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while ((r = br.readLine()) != null) {
				sb.append(r);
			}
			logger.debug("header image result:" + sb);
			handleResult(req, sb.toString());
		}
		// Checked on its own, so an image reply is decoded straight from the stream and the stream
		// is then closed; decodeStream gives null for data it cannot decode.
		if (req.equals(this.avatarRequest)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = bitmap;
			handler.sendMessage(msg);
		}
	}

	public void handleResult(Object req, String result) {
		if ((result == null) || (result.equals(""))) {
			handler.sendEmptyMessage(7);
			return;
		}
		// Reported to the router before parsing, whether or not the JSON turns out valid.
		this.requestSender.setResult(req);
		try {
			// The payload is the parsed JSONObject, so the receiver gets an object rather than
			// text.
			if (req.equals(this.infoRequest)) {
				JSONObject jsonObject = new JSONObject(result);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
			if (req.equals(this.headerRequest)) {
				JSONObject jsonObject = new JSONObject(result);
				Message msg = new Message();
				msg.what = 4;
				msg.obj = jsonObject;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			// A parse failure sends code 8, unlike the empty reply's code 7.
			logger.error("info query parse json error:" + result, e);
			handler.sendEmptyMessage(8);
		}
	}

	public void setTargetUid(String targetUid) {
		this.targetUid = targetUid;
	}

	public void setInfoTypes(ArrayList infoTypes) {
		this.infoTypes = infoTypes;
	}

	/**
	 * Fetches the set url directly with no query string and needs a logged-in user; the bitmap
	 * arrives as code 5.
	 */
	public void loadImage() {
		if (userManager.getCurrentUser() == null) {
			logger.warn("current user is null!");
			return;
		}
		this.avatarRequest = this.requestSender.parseText(this, new String[] { this.url, null },
				"REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Asks photo/http_get.php about the target's avatar; the JSON reply arrives as code 4.
	 */
	public void loadAvatar() {
		if (userManager.getCurrentUser() == null) {
			logger.warn("current user is null!");
			return;
		}
		String uid = userManager.getCurrentUser().userId;
		// The router's getName supplies the token.
		String token = this.requestSender.getName();

		StringBuffer params = new StringBuffer();
		// With both uid and token non-empty the request carries access=1 and both values;
		// otherwise it sends access=0 and neither.
		if ((!uid.equalsIgnoreCase("")) && (!token.equalsIgnoreCase(""))) {
			params.append("looked_uid=");
			params.append(this.targetUid);
			params.append("&type=").append("avatar");
			params.append("&access=").append("1");
			params.append("&uid=").append(uid);
			params.append("&token=").append(token);
		} else {
			params.append("looked_uid=");
			params.append(this.targetUid);
			params.append("&type=").append("avatar");
			params.append("&access=").append("0");
		}
		this.headerRequest = this.requestSender.parseText(this, new String[] { "photo/http_get.php?", params.toString() },"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}
	
}
