package com.cyvaza.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;

/**
 * Login's reactions, on its thread: 0 no connection (a toast); 1 signed in; 2, -1, -5 the refusal
 * dialogs of the same ids; 4 the user's membership services (SessionManager's reply). Signed in:
 * the user's background services start (push socket, location), the membership services are
 * asked for, and the main screen opens at the match page.
 */
class LoginHandler extends Handler {
	final Login login;

	LoginHandler(Login login) {
		this.login = login;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			closeProgress();
			UserInfo user = login.loginRequest.user;
			AppServices.getInstance().startUserServices(login.getApplicationContext());
			login.dataLoader = new SessionManager();
			login.dataLoader.setHandler(this);
			login.dataLoader.setLookedUid(user.userId);
			login.dataLoader.sendRequest();
			Intent intent = new Intent(login, MainTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", 1);
			login.startActivity(intent);
			login.finish();
			break;
		case 2:
		case -1:
		case -5:
			closeProgress();
			if (!login.destroyed) {
				login.showDialog(msg.what);
			}
			break;
		case 4:
			saveServiceTypes((String) msg.obj);
			break;
		default:
			closeProgress();
			if (!login.destroyed) {
				Toast.makeText(login, R.string.connection_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void closeProgress() {
		try {
			login.dismissDialog(0);
		} catch (IllegalArgumentException ex) {
			// the progress dialog is not showing
		}
	}

	/** The reply is {"service":[codes]}; it is kept as the current user's serviceType. */
	protected void saveServiceTypes(String reply) {
		UserStore store = AppServices.getInstance().getConfigManager();
		UserInfo user = store.getCurrentUser();
		if (user != null && user.userId.equals(login.dataLoader.lookedUid)) {
			user.serviceType = reply;
			store.setCurrentUser(user);
		}
	}
}
