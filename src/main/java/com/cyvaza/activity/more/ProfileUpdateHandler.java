/*
 * Handler that applies background results to the profile update screen on the UI thread. Every
 * message first hides both progress views; code 1 carries a JSON object whose userinfo note is
 * shown in the footer, and code 2 carries a submit result string passed to onSubmitResult.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料的事件分发处理
 * 
 * 
 */
class ProfileUpdateHandler extends Handler {
	final MyProfileUpdateActivity activity;
	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	ProfileUpdateHandler(MyProfileUpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages arriving after the activity is marked destroyed are dropped without touching
		// any view.
		if (!activity.destroyed) {
			int what = msg.what;
			activity.profileProgress.setVisibility(View.GONE);
			activity.submitProgress.setVisibility(View.GONE);
			switch (what) {

			case 1:
				JSONObject jobj = (JSONObject) msg.obj;
				// A missing userinfo object or note field is logged with the whole JSON, and the
				// footer's visibility is left unchanged.
				try {
					JSONObject userinfo = jobj.getJSONObject("userinfo");
					String sline = userinfo.getString("note");
					activity.setNoteText(sline);
					activity.noteFooter.setVisibility(View.VISIBLE);
					activity.profileProgress.setVisibility(View.GONE);
				} catch (JSONException e) {
					activity.logger.error("get note parse json error:" + jobj, e);
				}
				break;
			case 2:
				String result = (String) msg.obj;
				activity.onSubmitResult(result);

			}
		}
	}
}
