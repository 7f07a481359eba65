/*
 * Builds the list, refresh, new-count and delete queries for the current user and hands them to
 * the message router with itself as the listener. Each call keeps the id the router returns, and
 * handleResult compares the id of each reply against those fields to choose how to parse it.
 * Outcomes reach the UI only as Handler messages: 1 for a list, 4 for an empty list, 2 for the
 * count reply, 5 for a delete result and 7 for any failure. setHandler must be called before any
 * request method, since each one may post to the handler at once.
 */
package com.cyvaza.activity.mail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;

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

public class MailListRequest implements ResponseListener {
	protected ResultHandler requestManager;
	protected UserStore userSession;
	/**
	 * Each of these ids holds only the latest request of its kind, so a reply from an older
	 * request of that kind matches none of them and is dropped after setResult.
	 */
	protected Object listRequestId;
	protected Object otherRequestId;
	protected Object deleteRequestId;
	protected Object refreshRequestId;
	protected Handler handler;
	/**
	 * The same list instance is cleared and refilled on every non-empty list reply and is sent as
	 * the message object, so the receiver's reference changes when the next reply is handled.
	 */
	protected ArrayList messages;
	protected int page;
	protected int pageSize;
	protected String boxType;
	/**
	 * Elements are cast to String when the delete query is built.
	 */
	protected ArrayList msgIds;
	protected boolean admin;
	protected Logger logger;

	public MailListRequest() {

		this.msgIds = new ArrayList();
		this.requestManager = AppServices.getInstance().getMessageRouter();
		this.userSession = AppServices.getInstance().getConfigManager();
		this.messages = new ArrayList();
		this.logger = LoggerFactory.getLogger(MailListRequest.class);
	}

	/**
	 * With no current user it posts 7 and sends nothing. The box is always inbox whatever boxType
	 * holds; with page 1 and pageSize 20 the query begins uid=<id>&p=1&page_size=20.
	 */
	public void loadMessages() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		String strUID = this.userSession.getCurrentUser().userId;

		int page = this.page;
		int pageSize = this.pageSize;
		String strClientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		// Keeping this id lets handleResult treat the reply as a normal page load, with refresh
		// set to false.
		this.listRequestId = this.requestManager.parseText(this, new String[] {
				"msg/list.php?", "uid=" + strUID + "&p=" + page + "&page_size="
						+ pageSize + "&boxtype=inbox&clientid=" + strClientId }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onResponse(Object requestId, InputStream inputStream)
			throws IOException {
		// Lines are joined without separators, and InputStreamReader decodes with the platform
		// default charset.
		StringBuilder reply = new StringBuilder();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream));
		while (true) {
			String line = reader.readLine();
			if (null == line)
				break;
			reply.append(line);
		}
		this.logger.debug("recv all result:" + reply.toString());
		handleResult(requestId, reply.toString());
	}

	/**
	 * A null or empty reply posts 7 before requestId is looked at; for any other reply requestId
	 * must be non-null because equals is called on it.
	 */
	public void handleResult(Object requestId, String result) {
		boolean refresh = false;
		if ((result == null) || (result.equals(""))) {
			this.handler.sendEmptyMessage(7);
		} else {
			this.logger.debug("recv list resuly:" + result);
			try {
				// The router is told about the reply before the id is matched, so this runs even
				// for ids that match no field.
				this.requestManager.setResult(requestId);
				if ((requestId.equals(this.listRequestId))
						|| (requestId.equals(this.refreshRequestId))) {
					JSONArray mailArray = new JSONArray(result);
					// An empty array posts 4 and leaves the previous contents of messages
					// untouched.
					if (mailArray.length() == 0) {
						Message emptyMessage = new Message();
						emptyMessage.what = 4;
						Bundle emptyData = new Bundle();
						emptyData.putString("from", "recvall");
						emptyMessage.setData(emptyData);
						this.handler.sendMessage(emptyMessage);
					} else {
						this.messages.clear();
						for (int i = 0; i < mailArray.length(); ++i) {
							MailItem item = new MailItem();
							JSONObject mailJson = mailArray
									.getJSONObject(i);
							item.fromUid = (mailJson
									.getString("from_uid"));
							item.msgId = (mailJson
									.getString("msg_id"));
							item.msgIdDisplay = (mailJson
									.getString("msg_id_display"));
							item.subject = mailJson
									.getString("subject");
							item.toStatus = (mailJson
									.getInt("to_status"));
							// Any nonzero to_status counts as read; for example 2 gives readFlag 1
							// and readState "1".
							item.readFlag = item.toStatus == 0 ? 0 : 1;
							item.readState = String.valueOf(item.readFlag);
							// Both fields are URL-decoded as UTF-8, so a '+' becomes a space and
							// %xx sequences become characters.
							item.nickname = URLDecoder.decode(mailJson
									.getString("user_info_nickname"), "UTF-8");
							item.detail = URLDecoder.decode(mailJson
									.getString("user_info_detail"), "UTF-8");
							item.readFree = (mailJson
									.getString("read_free"));
							item.rudeType = (mailJson
									.getInt("rude_type"));
							// Each item gets these same fixed selection and layout values; none
							// come from the reply.
							item.checkState = 0;
							item.displayMode = 1;
							item.offsetX = 0;
							item.paddingLeft = 10;
							item.paddingTop = 10;
							item.width = 170;
							item.offsetY = 0;
							item.selected = false;
							this.messages.add(item);
						}
						Message listMessage = new Message();
						listMessage.what = 1;
						listMessage.obj = this.messages;
						Bundle listData = new Bundle();
						listData.putString("from", "recvall");
						// refresh is true only when the reply belongs to refreshMessages, even
						// though both requests send the same query.
						if (requestId.equals(this.refreshRequestId))
							refresh = true;
						listData.putBoolean("refresh", refresh);
						listMessage.setData(listData);
						this.handler.sendMessage(listMessage);
					}
				} else if (requestId.equals(this.otherRequestId)) {
					// The count reply is passed on as the raw string, without parsing.
					Message countMessage = new Message();
					countMessage.what = 2;
					countMessage.obj = result;
					this.handler.sendMessage(countMessage);
				} else if (requestId.equals(this.deleteRequestId)) {
					JSONObject deleteReply = new JSONObject(result);
					Message deleteMessage = new Message();
					deleteMessage.what = 5;
					// The number of deleted messages is read from sucnum; a reply without it falls
					// into the JSONException branch.
					deleteMessage.obj = Integer.valueOf(deleteReply
							.getInt("sucnum"));
					Bundle deleteData = new Bundle();
					deleteData.putString("from", "recvall");
					deleteMessage.setData(deleteData);
					this.handler.sendMessage(deleteMessage);
				}
			} catch (JSONException e) {
				this.logger.error("recvall result data parse error:" + result,
						e);
				this.handler.sendEmptyMessage(7);
			} catch (UnsupportedEncodingException e) {
				this.logger
						.error("recvall result data decode error:" + result,
								e);
				this.handler.sendEmptyMessage(7);
			}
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
	 * Sends the same query as loadMessages but stores the id in refreshRequestId, so its reply
	 * carries refresh=true.
	 */
	public void refreshMessages() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		String strUID = this.userSession.getCurrentUser().userId;
		int page = this.page;
		int pageSize = this.pageSize;
		String strClientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		this.refreshRequestId = this.requestManager.parseText(this, new String[] {
				"msg/list.php?", "uid=" + strUID + "&p=" + page + "&page_size="
						+ pageSize + "&boxtype=inbox&clientid=" + strClientId }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void loadNewMessageCount() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		String strUID = this.userSession.getCurrentUser().userId;
		String strClientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		// The count request asks msg/other.php with act=new and does not use the page fields.
		this.otherRequestId = this.requestManager.parseText(this, new String[] {
				"msg/other.php?", "uid=" + strUID + "&act=new&clientid=" + strClientId },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * Reads boxType, msgIds and admin, so their setters must be called first.
	 */
	public void deleteMessages() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		StringBuilder query = new StringBuilder();
		query.append("uid=").append(
				this.userSession.getCurrentUser().userId);
		query.append("&boxtype=").append(this.boxType);

		// message ids are sent as {0:'id',1:'id',...}
		query.append("&msgid={");
		// Ids ["a","b"] give msgid={0:'a',1:'b'}; when msgIds is empty, nothing follows the
		// opening brace.
		for (int i = 0; i < this.msgIds.size(); ++i) {
			query.append(i).append(":'").append(
					(String) this.msgIds.get(i));
			if (i == this.msgIds.size() - 1)
				query.append("'}");
			else {
				query.append("',");
			}
		}
		// adm=1 is added only when admin is true; otherwise the parameter is absent.
		if (this.admin) {

			String strAdmIn = "1";
			query.append("&adm=").append(strAdmIn);
		}
		query
				.append("&clientid=").append(
						AppServices.getInstance().getStringLookup().getValue(
								"clientID"));
		this.deleteRequestId = this.requestManager.parseText(this, new String[] {
				"msg/deletemsgs.php?", query.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}
}
