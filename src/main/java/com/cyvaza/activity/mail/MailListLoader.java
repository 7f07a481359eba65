/*
 * Builds the mail list, new-count and delete requests for the current user, sends them through the
 * app's message router, and turns the text replies into handler messages. Each request handle is
 * stored in its own field, so handleResult can tell which request a reply answers by comparing
 * with equals. Callers must set the handler first, and the page, page size, box type and message
 * ids before the request that reads them. Codes sent: 1 list data, 2 new count, 4 empty list, 5
 * delete result, 7 failure.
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailListLoader implements ResponseListener {

	/**
	 * Receives every result message; it must be set before any request, since even the no-user
	 * path sends to it.
	 */
	protected Handler handler;
	/**
	 * Handles returned by the router for the last request of each kind, used only to match
	 * replies.
	 */
	protected Object loadRequest,newCountRequest,deleteRequest,refreshRequest;
	protected int page,pageSize;
	/**
	 * One list object is cleared, refilled and sent as the payload for every parsed page.
	 */
	protected ArrayList mails;
	protected String boxType;
	protected ArrayList msgIds = new ArrayList();
	protected boolean admin;
	protected Logger logger;
	protected ResultHandler requestSender;
	protected UserStore userManager;

	public MailListLoader() {
		requestSender = AppServices.getInstance().getMessageRouter();
		userManager = AppServices.getInstance().getConfigManager();
		mails = new ArrayList();
		logger = LoggerFactory.getLogger(MailListLoader.class);
	}

	/**
	 * Requests page p of the list with order=1; the reply is matched through loadRequest. Without
	 * a logged-in user it sends code 7 and stops.
	 */
	public void loadPage() {
		if (userManager.getCurrentUser() == null) {
			handler.sendEmptyMessage(7);
			logger.warn("current user is null!");
			return;
		}
		String uid = userManager.getCurrentUser().userId;
		// Example: uid 42, page 2 and page size 20 give order=1&uid=42&p=2&page_size=20, before
		// the client id is appended.
		String params = "order=1" + "&uid=" + uid + "&p=" + page + "&page_size=" + pageSize;
		String clientid = AppServices.getInstance().getStringLookup().getValue("clientID");
		params = params + "&clientid=" + clientid;
		// The path and the query go as two strings; the returned handle is kept so the reply can
		// be recognised.
		loadRequest = requestSender.parseText(this, new String[] { "msg/list.php?", params },"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}
	
	public void setPage(int page) {
		this.page = page;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object req, InputStream in) throws IOException {
		String r = null;
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		while ((r = br.readLine()) != null) {
			sb.append(r);
		}
		handleResult(req, sb.toString());
	}

	public void handleResult(Object req, String result) {
		// An empty reply counts as a failure, whatever the request was.
		if ((result == null) || (result.equals(""))) {
			handler.sendEmptyMessage(7);
			return;
		}
		try {
			// Runs before parsing, so it happens even when the JSON below fails.
			requestSender.setResult(req);
			// Load and refresh replies share the same parsing; only the refresh flag in the bundle
			// differs.
			if ((req.equals(this.loadRequest)) || (req.equals(this.refreshRequest))) {
				JSONArray jsonArray = new JSONArray(result);
				// An empty array is reported as code 4 rather than as an empty list.
				if (jsonArray.length() == 0) {
					Message refreshMsg = new Message();
					refreshMsg.what = 4;
					Bundle bundle = new Bundle();
					bundle.putString("from", "unread");
					refreshMsg.setData(bundle);
					handler.sendMessage(refreshMsg);
				} else {
					// Because the same list is reused, a receiver that keeps this reference sees
					// it change on the next reply.
					mails.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						MailItem m = new MailItem();
						JSONObject o = jsonArray.getJSONObject(i);
						m.fromUid = o.getString("from_uid");
						m.msgId = o.getString("msg_id");
						m.msgIdDisplay = o.getString("msg_id_display"); //消息ID 显示用
						m.subject = o.getString("subject");
						m.toStatus = o.getInt("to_status");
						// A to_status of 0 gives readFlag 0; any other value, such as 1 or 2,
						// gives readFlag 1.
						m.readFlag = m.toStatus == 0 ? 0 : 1;
						m.readState = String.valueOf(m.readFlag);
						// Nickname and detail arrive URL-encoded as UTF-8; a plus sign decodes to
						// a space.
						m.nickname = URLDecoder.decode(o.getString("user_info_nickname"),"UTF-8");
						m.detail = URLDecoder.decode(o.getString("user_info_detail"),"UTF-8");
						m.readFree = o.getString("read_free");
						m.rudeType = o.getInt("rude_type");
						
						// Layout values are fixed defaults for every row and are not read from the
						// reply.
						m.layoutMode = 0;
						m.lineCount = 1;
						m.marginTop = 0;
						m.marginLeft = 10;
						m.marginRight = 10;
						m.textWidth = 170;
						m.marginBottom = 0;
						m.selected = false;
						mails.add(m);
					}
					Message refreshMsg = new Message();
					refreshMsg.what = 1;
					refreshMsg.obj = mails;
					Bundle bundle = new Bundle();
					bundle.putString("from", "unread");
					// True only when this reply answers refreshRequest, which lets the receiver
					// tell a refresh from a page load.
					bundle.putBoolean("refresh", req.equals(refreshRequest));
					refreshMsg.setData(bundle);
					handler.sendMessage(refreshMsg);
				}
			} else {
				if (req.equals(newCountRequest)) {
					Message refreshMsg = new Message();
					refreshMsg.what = 2;
					// The raw reply text is passed on; the handler parses it as an integer.
					refreshMsg.obj = result;
					handler.sendMessage(refreshMsg);
				} else {
					if (req.equals(deleteRequest)) {
						JSONObject o = new JSONObject(result);
						Message refreshMsg = new Message();
						refreshMsg.what = 5;
						// The integer under sucnum becomes the payload; a missing key raises
						// JSONException, which ends in code 7.
						refreshMsg.obj = Integer.valueOf(o.getInt("sucnum"));
						Bundle bundle = new Bundle();
						bundle.putString("from", "unread");
						refreshMsg.setData(bundle);
						handler.sendMessage(refreshMsg);
					}else{
						// A reply that matches none of the stored handles is only logged, and no
						// message is sent.
						logger.warn("unread no result match this result");
					}
				}
			}
		} catch (JSONException e) {
			// Both parse and decode failures send code 7, so the screen stops waiting.
			logger.error("unread result data parse error:" + result, e);
			handler.sendEmptyMessage(7);
		} catch (UnsupportedEncodingException e) {
			logger.error("unread result data decode error:" + result, e);
			handler.sendEmptyMessage(7);
		}
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public void setMsgIds(ArrayList msgIds) {
		this.msgIds = msgIds;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	/**
	 * Same query as loadPage, but the handle goes to refreshRequest, so its reply carries
	 * refresh=true.
	 */
	public void refreshList() {
		if (userManager.getCurrentUser() == null) {
			handler.sendEmptyMessage(7);
			logger.warn("current user is null!");
			return;
		}
		String uid = userManager.getCurrentUser().userId;
		String params = "order=1" + "&uid=" + uid + "&p=" + page + "&page_size=" + pageSize;
		String clientid = AppServices.getInstance().getStringLookup().getValue("clientID");
		params = params + "&clientid=" + clientid;
		refreshRequest = requestSender.parseText(this, new String[] { "msg/list.php?", params },"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	/**
	 * Queries msg/other.php with act=new; the raw reply is forwarded as code 2 and read as the
	 * unread count by the handler.
	 */
	public void requestNewCount() {
		if (userManager.getCurrentUser() == null) {
			handler.sendEmptyMessage(7);
			logger.warn("current user is null!");
			return;
		}
		String uid = userManager.getCurrentUser().userId;
		String params = "uid=" + uid + "&act=new";
		String clientid = AppServices.getInstance().getStringLookup().getValue("clientID");
		params = params + "&clientid=" + clientid;
		newCountRequest = requestSender.parseText(this, new String[] { "msg/other.php?", params },"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * Builds one delete request for every id in msgIds within the set box type.
	 */
	public void deleteMsgs() {
		if (userManager.getCurrentUser() == null) {
			handler.sendEmptyMessage(7);
			logger.warn("current user is null!");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("uid="+userManager.getCurrentUser().userId).append("&boxtype="+boxType).append("&msgid={");
		// Ids are written as an indexed object literal: ids a and b give msgid={0:'a',1:'b'}, and
		// the closing brace follows only the last id.
		for (int i = 0; i < msgIds.size(); i++) {
			sb.append(i).append(":'").append((String)(msgIds.get(i)));
			if (i == msgIds.size() - 1) {
				sb.append("'}");
			} else {
				sb.append("',");
			}
		}
		// Adds adm=1 only when admin is set; otherwise the parameter is left out.
		if (admin) {
			sb.append("&adm=").append(1);
		}
		//client id
		sb.append("&clientid=").append(AppServices.getInstance().getStringLookup().getValue("clientID"));
		deleteRequest = requestSender.parseText(this, new String[] {"msg/deletemsgs.php?", sb.toString() },"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}
}
