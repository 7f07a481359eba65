package com.cyvaza.activity;

import android.os.Handler;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.MessageRouter;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.MatchCondition;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the sign-in request uic/login.php?username=..&password=.. (the name is an e-mail, a mobile
 * number or a user id). The reply is {"retcode":1,"uid":..,"token":..,"user":{profile by the
 * server's field numbers, "have_avatar" 1 when the member has an avatar of their own, else 0}}
 * when the server accepts; otherwise retcode 2 (wrong name or password), -1 (blacklisted) or -5
 * (blocked). On success the user becomes the current one, is kept in the account list (remembered
 * for auto-login when asked) and the session token goes with every later request. The handler
 * then gets the retcode as the message, or 0 when the reply can't be read.
 */
public class LoginTask implements ResponseListener {
	protected Logger logger = LoggerFactory.getLogger(LoginTask.class);
	protected Handler handler;
	protected String userName;
	protected String password;
	protected boolean remember;
	protected boolean autoLogin;
	protected Object requestId;
	/** The signed-in user, once the server accepted. */
	protected UserInfo user;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public void startLogin() {
		try {
			String query = "username=" + URLEncoder.encode(userName, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8");
			requestId = AppServices.getInstance().getMessageRouter().parseText(this,
					new String[] { "uic/login.php?", query }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		} catch (IOException e) {
			logger.error("error on login request", e);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onResponse(Object id, InputStream in) throws IOException {
		if (!id.equals(requestId)) {
			return;
		}
		MessageRouter router = AppServices.getInstance().getMessageRouter();
		router.setResult(id);
		String text = new String(StreamUtils.readBytes(in), "UTF-8");
		int code;
		try {
			JSONObject reply = new JSONObject(text);
			code = reply.getInt("retcode");
			if (code == 1) {
				signIn(reply.getString("uid"), reply.optJSONObject("user"));
				router.setToken(reply.getString("token"));
			}
		} catch (JSONException e) {
			logger.error("error on login reply: " + text, e);
			code = 0;
		}
		handler.sendEmptyMessage(code);
	}

	/**
	 * The account kept on this device is updated (its own settings stay); a new one gets the
	 * settings the screens read: partner criteria with no limit on the place, push on from 9:00 to
	 * 21:00 with sound and vibration, location shared, a 1 km nearby notice, the system greeting,
	 * no membership services until the server names them.
	 */
	protected void signIn(String uid, JSONObject profile) {
		UserStore store = AppServices.getInstance().getConfigManager();
		user = store.getUser(uid);
		if (user == null) {
			user = new UserInfo();
			user.userId = uid;
			user.matchCondition = new MatchCondition();
			user.matchCondition.workLocation = "0";
			user.matchCondition.workSubLocation = "0";
			user.serviceType = "{\"service\":[]}";
			user.socketIson = "true";
			user.socketTimeFrom = "9";
			user.socketTimeEnd = "21";
			user.socketAudioType = "true";
			user.socketVibrateType = "true";
			user.ifSharedLocation = "true";
			user.ifDistanceNotify = "true";
			user.distanceNotify = "1.0";
			user.systemLuck = "true";
		}
		user.userName = userName;
		user.password = password;
		user.savePassword = String.valueOf(remember);
		user.notifyThisLogin = "true";
		if (profile != null) {
			user.sex = profile.optString("2", user.sex);
			user.nickname = profile.optString("3", user.nickname);
			user.birthDay = profile.optString("5", user.birthDay);
			user.birthYear = profile.optString("6", user.birthYear);
			user.workLocation = profile.optString("100", user.workLocation);
			user.workSubLocation = profile.optString("101", user.workSubLocation);
			user.income = profile.optInt("114", user.income);
			user.myNote = profile.optString("231", user.myNote);
			user.avatarUrl = profile.optString("221", user.avatarUrl);
			user.haveAvatar = profile.optInt("have_avatar", user.haveAvatar);
		}
		store.setCurrentUser(user);
		store.setLastLogin(uid);
		store.setAutoLogin(autoLogin ? uid : null);
	}
}
