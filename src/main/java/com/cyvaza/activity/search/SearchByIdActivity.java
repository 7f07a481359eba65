/*
 * Looks up a user by the numeric id typed on this screen and reports whether that user exists.
 * onCreate hands the input field and this activity to an IdSearchClickListener. Responses arrive
 * through onResponse, which reads the whole body and posts it to the handler as code 100 or 101.
 * Dialog id 0 is a progress dialog that cannot be cancelled, and a connection-error event, heard
 * only between onStart and onStop, closes it.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public class SearchByIdActivity extends Activity implements EventListener, ResponseListener {

	protected Logger logger;
	protected long lastUserId;
	/**
	 * successCode and failureCode are the Message "what" values the handler uses to tell a found
	 * user from a missing one.
	 */
	protected final int successCode = 100;
	protected final int failureCode = 101;
	protected final int requestType = 0;
	protected Handler handler;

	public SearchByIdActivity() {
		logger = LoggerFactory.getLogger(this.getClass());
		// The handler is built in the constructor, so it exists before any response can arrive.
		handler = new SearchByIdHandler(this);
	}

	/**
	 * For userId 42 this returns "uids=[42]&userinfotypes=[2]".
	 */
	protected String buildUserInfoQuery(long userId) {
		StringBuilder query = new StringBuilder();

		// uids
		query.append("uids=[").append(userId).append("]");

		query.append("&userinfotypes=[");
		query.append(2);
		query.append("]");

		return query.toString();
	}

	@Override
	public void onResponse(Object invoker, InputStream inputStream) throws IOException {
		// The whole stream is read before decoding, and new String(bytes) uses the platform
		// default charset.
		byte[] bytes = StreamUtils.readBytes(inputStream);
		String content = new String(bytes);
		// 返回内容中用户资料为空时，表示用户不存在
		int code = content.indexOf(":{\"2\":null}}") == -1 ? successCode : failureCode;
		// The raw content rides along as the message obj, and sending through the Handler moves
		// the result handling onto the handler's thread.
		Message msg = handler.obtainMessage(code, content);
		handler.sendMessage(msg);
	}

	@Override
	public void onEvent(Object source, String eventType) {
		try {
			// Activity.dismissDialog throws if dialog 0 was never shown, and the catch ignores
			// that case. Any event on this listener closes the dialog.
			dismissDialog(0);
		} catch (Exception ex) {
		}
	}

	protected boolean isNicknameMatch(String userId) {
		boolean match = false;
		UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
		// With no current user configured, this returns false.
		if (userInfo != null) {
			match = userInfo.sex.equalsIgnoreCase(userId);
		}
		return match;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_by_id);

		EditText inputId = (EditText) findViewById(R.id.et_search_by_id_input);
		Button searchButton = (Button) findViewById(R.id.btn_search_by_id_submit);
		searchButton.setOnClickListener(new IdSearchClickListener(this, inputId));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// setCancelable(false) means the user cannot close it, and only dismissDialog, as in
		// onEvent, removes it.
		if (id == 0) {
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setTitle(R.string.read_data);
			pd.setCancelable(false);
			pd.setMessage(getResources().getString(R.string.dialog_data_reading));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with removeListener in onStop, so connection errors arrive only while the activity
		// is started.
		AppServices.getInstance().getEventBus().addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppServices.getInstance().getEventBus().removeListener(this, "com.cyvaza.http.ConnectionError");
	}
}
