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

/**
 * Sends mail list, new-count and delete requests and turns each reply into a Handler message. Set
 * the handler before any request, because even a missing user is reported through it.
 */
public class MailListRequest implements ResponseListener {
	protected ResultHandler requestManager;
	protected UserStore userSession;
	protected Object listRequestId;
	protected Object otherRequestId;
	protected Object deleteRequestId;
	protected Object refreshRequestId;
	protected Handler handler;
	protected ArrayList messages;
	protected int page;
	protected int pageSize;
	protected String boxType;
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
	 * Without a current user, sends what 7 and issues no request. The box type is always inbox
	 * here, whatever setBoxType set.
	 */
	public void loadMessages() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		String strUID = this.userSession.getCurrentUser().userId;

		int nP = this.page;
		int pageSize = this.pageSize;
		String strClientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		// The returned id is kept so handleResult can tell a list reply from the other replies.
		this.listRequestId = this.requestManager.parseText(this, new String[] {
				"msg/list.php?", "uid=" + strUID + "&p=" + nP + "&page_size="
						+ pageSize + "&boxtype=inbox&clientid=" + strClientId }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	public void setPage(int paramInt) {
		this.page = paramInt;
	}

	public void setHandler(Handler paramHandler) {
		this.handler = paramHandler;
	}

	@Override
	public void onResponse(Object paramObject, InputStream paramInputStream)
			throws IOException {
		StringBuilder localStringBuilder = new StringBuilder();
		BufferedReader localBufferedReader = new BufferedReader(
				new InputStreamReader(paramInputStream));
		// Line breaks are dropped, so the reply is parsed as one joined string.
		while (true) {
			String str = localBufferedReader.readLine();
			if (null == str)
				break;
			localStringBuilder.append(str);
		}
		this.logger.debug("recv all result:" + localStringBuilder.toString());
		handleResult(paramObject, localStringBuilder.toString());
	}

	/**
	 * Null or empty replies send what 7. Replies whose id matches none of the stored ids send
	 * nothing.
	 */
	public void handleResult(Object paramObject, String paramString) {
		boolean bool = false;
		if ((paramString == null) || (paramString.equals(""))) {
			this.handler.sendEmptyMessage(7);
		} else {
			this.logger.debug("recv list resuly:" + paramString);
			try {
				// Runs before routing, for every non-empty reply.
				this.requestManager.setResult(paramObject);
				if ((paramObject.equals(this.listRequestId))
						|| (paramObject.equals(this.refreshRequestId))) {
					JSONArray localJSONArray = new JSONArray(paramString);
					// An empty page sends what 4 and leaves the previous messages untouched.
					if (localJSONArray.length() == 0) {
						Message localMessage2 = new Message();
						localMessage2.what = 4;
						Bundle localBundle2 = new Bundle();
						localBundle2.putString("from", "recvall");
						localMessage2.setData(localBundle2);
						this.handler.sendMessage(localMessage2);
					} else {
						// The same list instance is cleared and refilled, and it is also the obj
						// of the earlier messages. A missing key throws part way, leaving the list
						// partly filled and sending what 7.
						this.messages.clear();
						for (int i = 0; i < localJSONArray.length(); ++i) {
							MailItem localMailItem = new MailItem();
							JSONObject localJSONObject = localJSONArray
									.getJSONObject(i);
							localMailItem.fromUid = (localJSONObject
									.getString("from_uid"));
							localMailItem.msgId = (localJSONObject
									.getString("msg_id"));
							localMailItem.msgIdDisplay = (localJSONObject
									.getString("msg_id_display"));
							localMailItem.subject = localJSONObject
									.getString("subject");
							localMailItem.toStatus = (localJSONObject
									.getInt("to_status"));
							localMailItem.readFlag = localMailItem.toStatus == 0 ? 0 : 1;
							localMailItem.readState = String.valueOf(localMailItem.readFlag);
							// Nickname and detail come URL-encoded and are decoded as UTF-8.
							localMailItem.nickname = URLDecoder.decode(localJSONObject
									.getString("user_info_nickname"), "UTF-8");
							localMailItem.detail = URLDecoder.decode(localJSONObject
									.getString("user_info_detail"), "UTF-8");
							localMailItem.readFree = (localJSONObject
									.getString("read_free"));
							localMailItem.rudeType = (localJSONObject
									.getInt("rude_type"));
							localMailItem.checkState = 0;
							localMailItem.displayMode = 1;
							localMailItem.offsetX = 0;
							localMailItem.paddingLeft = 10;
							localMailItem.paddingTop = 10;
							localMailItem.width = 170;
							localMailItem.offsetY = 0;
							localMailItem.selected = false;
							this.messages.add(localMailItem);
						}
						Message localMessage1 = new Message();
						localMessage1.what = 1;
						localMessage1.obj = this.messages;
						Bundle localBundle1 = new Bundle();
						localBundle1.putString("from", "recvall");
						// The refresh flag is true only for replies to refreshMessages.
						if (paramObject.equals(this.refreshRequestId))
							bool = true;
						localBundle1.putBoolean("refresh", bool);
						localMessage1.setData(localBundle1);
						this.handler.sendMessage(localMessage1);
					}
				} else if (paramObject.equals(this.otherRequestId)) {
					// The new-count reply is passed on as its raw string.
					Message localMessage3 = new Message();
					localMessage3.what = 2;
					localMessage3.obj = paramString;
					this.handler.sendMessage(localMessage3);
				} else if (paramObject.equals(this.deleteRequestId)) {
					JSONObject localJSONObject = new JSONObject(paramString);
					Message localMessage4 = new Message();
					localMessage4.what = 5;
					// The reply must hold an integer sucnum, or what 7 is sent instead.
					localMessage4.obj = Integer.valueOf(localJSONObject
							.getInt("sucnum"));
					Bundle localBundle3 = new Bundle();
					localBundle3.putString("from", "recvall");
					localMessage4.setData(localBundle3);
					this.handler.sendMessage(localMessage4);
				}
			} catch (JSONException localJSONException) {
				this.logger.error("recvall result data parse error:" + paramString,
						localJSONException);
				this.handler.sendEmptyMessage(7);
			} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
				this.logger
						.error("recvall result data decode error:" + paramString,
								localUnsupportedEncodingException);
				this.handler.sendEmptyMessage(7);
			}
		}
	}

	public void setBoxType(String paramString) {
		this.boxType = paramString;
	}

	public void setMsgIds(ArrayList paramArrayList) {
		this.msgIds = paramArrayList;
	}

	public void setAdmin(boolean paramBoolean) {
		this.admin = paramBoolean;
	}

	/**
	 * Builds the same query as loadMessages but stores a separate id, so its reply carries
	 * refresh=true.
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

	public void setPageSize(int paramInt) {
		this.pageSize = paramInt;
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
		this.otherRequestId = this.requestManager.parseText(this, new String[] {
				"msg/other.php?", "uid=" + strUID + "&act=new&clientid=" + strClientId },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * Sends boxType, msgIds and the admin flag as they were last set.
	 */
	public void deleteMessages() {
		if (this.userSession.getCurrentUser() == null) {
			this.handler.sendEmptyMessage(7);
			this.logger.warn("current user is null!");
			return;
		}
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("uid=").append(
				this.userSession.getCurrentUser().userId);
		localStringBuilder.append("&boxtype=").append(this.boxType);

		// message ids are sent as {0:'id',1:'id',...}
		localStringBuilder.append("&msgid={");
		for (int i = 0; i < this.msgIds.size(); ++i) {
			localStringBuilder.append(i).append(":'").append(
					(String) this.msgIds.get(i));
			// Ids a and b give msgid={0:'a',1:'b'}. With no ids, only the opening brace is
			// written.
			if (i == this.msgIds.size() - 1)
				localStringBuilder.append("'}");
			else {
				localStringBuilder.append("',");
			}
		}
		// adm=1 is added only for admin; otherwise the parameter is left out.
		if (this.admin) {

			String strAdmIn = "1";
			localStringBuilder.append("&adm=").append(strAdmIn);
		}
		localStringBuilder
				.append("&clientid=").append(
						AppServices.getInstance().getStringLookup().getValue(
								"clientID"));
		this.deleteRequestId = this.requestManager.parseText(this, new String[] {
				"msg/deletemsgs.php?", localStringBuilder.toString() }, "REQUEST_TYPE_DATA",
				"SERVER_TYPE_NORMAL");
	}
}
