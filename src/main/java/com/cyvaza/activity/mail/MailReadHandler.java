/*
 * Dispatches numbered messages for MailReadActivity on the main thread and turns them into screen
 * updates: chat history, user profile, avatar, distance text, send results and hiding the progress
 * bar. Every message is dropped once the activity's destroyed flag is set. JSON failures in cases
 * 1, 3, 4 and 7 post code 8 back through the activity's handler, and case 8 only hides the
 * progress bar. Case 6 clears chatList before asking for the chat list again, because case 1
 * appends entries and does not replace them.
 */
package com.cyvaza.activity.mail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.util.JsonUtils;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MailReadHandler extends Handler {
	final MailReadActivity activity;

	MailReadHandler(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages can still be queued after the activity is torn down; returning here keeps them
		// from updating a destroyed screen.
		if (activity.destroyed) {
			return;
		}

		switch (msg.what) {
		case 0:
		     this.activity.progressBar.setVisibility(View.GONE);
			break;
		case 1:// 聊天记录加载显示
			// Each element must have from_uid, to_uid, send_time, subject, content and to_status.
			// A missing key throws mid-loop, and entries added before it stay in chatList.
			JSONArray array = (JSONArray) msg.obj;
			ChatMessage message;
			try {
				for (int i = 0; i < array.length(); i++) {
					message = new ChatMessage();
					message.fromUid = array.getJSONObject(i).getString(
							"from_uid");
					message.toUid = array.getJSONObject(i).getString("to_uid");
					message.sendTime = array.getJSONObject(i).getString(
							"send_time");
					message.subject = array.getJSONObject(i).getString(
							"subject");
					message.content = array.getJSONObject(i).getString(
							"content");
					message.toStatus = array.getJSONObject(i).getString(
							"to_status");
					
					activity.chatList.add(message);

				}
				// User info is rebound after the list grows. The view is refreshed only while the
				// edit layout is showing.
				activity.bindUserInfo(activity.userInfo);
				
				if(activity.editLayout.getVisibility() == View.VISIBLE){
					activity.refreshView() ;
				}
			} catch (final JSONException e) {
				activity.logger.error("parse chat data error:" + array, e);
				
				activity.handler.sendEmptyMessage(8);
				return;
			}


			break;
		case 2:

			activity.onSendResult(msg);
			break;
		case 3:// 用户信息加载显示
			JSONObject respObj = (JSONObject) msg.obj;
			JSONObject userinfo = null;
			try {
				// A response without a userinfo object throws before any field is assigned and
				// ends in code 8.
				userinfo = respObj.getJSONObject("userinfo");

				activity.userInfo.nickname = JsonUtils.optString(userinfo, "3");

				activity.userInfo.age = StreamUtils.calculateAge(JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "6")), JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "105")));

				// The location text joins the work-location name at index job with the name inside
				// that category matched from field "101".
				int job = LocationLookup.findWorkCodeIndex(activity, JsonUtils.optString(userinfo, "100"));
				activity.userInfo.location = LocationLookup.getWorkLocationName(activity, job)
						+ LocationLookup.getWorkLocationNameInCategory(activity, job, LocationLookup
								.findWorkCodeIndexInCategory(activity, job, JsonUtils.optString(userinfo, "101")), false);

				activity.userInfo.income = JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "114"));

				activity.userInfo.education = JsonUtils
						.parseIntOrZero(JsonUtils.optString(userinfo, "104"));
				activity.userInfo.height = JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "112"));
				activity.userInfo.weight = JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "153"));
				activity.userInfo.occupation = JsonUtils
						.parseIntOrZero(JsonUtils.optString(userinfo, "123"));
				activity.userInfo.belief = JsonUtils.parseIntOrZero(JsonUtils
						.optString(userinfo, "152"));
				activity.userInfo.onlineStatus = JsonUtils
						.parseIntOrZero(JsonUtils.optString(userinfo, "206"));
				
				activity.userInfo.avatarUrl = JsonUtils.optString(
						userinfo, "221");

				String url = JsonUtils.optString(userinfo, "221");

				// A non-empty URL is loaded directly; a null or empty one falls back to
				// loadAvatar.
				if (url != null && !url.equals("")) {
					activity.headerLoader.setUrl(url);
					activity.headerLoader.loadImage();
				} else {
					activity.headerLoader.loadAvatar();
				}

				activity.updateInfoViews();
			} catch (final JSONException e) {
				activity.logger.error("info query get json data is error:"
						+ respObj + "  and  " + userinfo, e);
				activity.handler.sendEmptyMessage(8);
				return;
			}
			break;
		case 4:// 头像地址加载

			JSONObject headerObj = (JSONObject) msg.obj;
			try {
				// Acts only when retcode is present and its string form is exactly "1"; other
				// values leave the avatar unchanged and report nothing. Escaped slashes are
				// undone, so "a\/b.jpg" becomes "a/b.jpg".
				if (headerObj.has("retcode"))
					if (headerObj.get("retcode").toString().contentEquals("1")) {
						String url = headerObj.getString("msg");
						url = url.replace("\\/", "/");
						activity.headerLoader.setUrl(url);
						activity.headerLoader.loadImage();
					}
			} catch (JSONException e) {
				activity.logger.error("info query get header url is error:",
						e);
				activity.handler.sendEmptyMessage(8);
				return;
			}

			break;
		case 5:// 取得头像图片

			Bitmap avatar = (Bitmap) msg.obj;
			// A null bitmap means the load failed. A bundled failure portrait is used instead,
			// picked by whether sex equals "m", and any image is rounded with radius 5 before
			// display.
			if (avatar == null) {
				// 加载失败，使用默认异常头像
				if (activity.sex.equals("m")) {
					avatar = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.default_female_portrait_fail);
				} else {
					avatar = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.default_male_portrait_fail);
				}
			}
			// 圆角效果
			// 设置图像到IMAGEVIEW
			
			Bitmap roundedAvatar = StreamUtils.roundCorners(avatar, 5.0f);
			activity.avatarView.setImageBitmap(roundedAvatar);
            activity.progressBar.setVisibility(View.GONE);
			break;
		case 6:

			// obj carries the list position as an Integer, and setUnreadCount receives it before
			// the chat list is reloaded.
			int pos = (Integer) msg.obj;

			activity.progressBar.setVisibility(View.GONE);

			activity.setUnreadCount(pos);

			activity.chatList.clear();

			activity.chatListLoader.requestChatList();

			break;
		case 7:// 距离查询显示
			// obj is the raw distance JSON string. It is stored in distanceJson whatever its code.
			// Code "0", in any case, shows online text plus the formatted "dis"; any other code
			// shows the unknown-distance text.
			String jsonStr = (String) msg.obj;
			try {
				JSONObject json = new JSONObject(jsonStr);

				activity.userInfo.distanceJson = json;

				TextView info3 = (TextView) activity
						.findViewById(R.id.mail_read_text_info_3);

				if (json.getString("code").equalsIgnoreCase("0")) {
					info3.setText(OptionLookup.getOnlineText(activity,
							activity.userInfo.onlineStatus)
							+ "/"
							+ StreamUtils.formatDistance(json.getString("dis"),
									activity));
				} else {
					info3.setText(OptionLookup.getOnlineText(activity,
							activity.userInfo.onlineStatus)
							+ "/"
							+ activity.getString(R.string.distance_unknow));
				}

			} catch (final JSONException e) {
				activity.logger.error("distance result parse json error:"
						+ jsonStr, e);
				activity.handler.sendEmptyMessage(8);
				return;
			}

			break;
		case 8:// 错误显示
			activity.progressBar.setVisibility(View.GONE);
			break;

		}

	}
}
