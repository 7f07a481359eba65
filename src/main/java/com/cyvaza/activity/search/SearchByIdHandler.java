/*
 * Handles the outcome of a lookup by user id; both outcomes close dialog 0 first. Code 100 carries
 * the JSON reply: the sex of activity.lastUserId is read from its userinfos object, then the
 * profile screen opens. Code 101 clears the id and shows an error toast. Any other code goes to
 * the base Handler.
 */
package com.cyvaza.activity.search;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.ProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

class SearchByIdHandler extends Handler {
	final SearchByIdActivity activity;
	
	SearchByIdHandler(SearchByIdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
		case 100: {
			activity.dismissDialog(0);
			String json = (String) msg.obj;
			// Fallback used if the reply cannot be parsed, because the finally block opens the
			// profile whether or not parsing succeeded.
			String sex = "m";
			try {
				JSONObject obj = new JSONObject(json);
				JSONObject info = obj.getJSONObject("userinfos");
				// The reply is keyed by the id as text, so lastUserId must still hold the id that
				// was searched.
				JSONObject userinfo = info.getJSONObject(
						String.valueOf(activity.lastUserId)
						);
				sex = userinfo.getString("2");
			}
			catch (JSONException e) {
				activity.logger.error("", e);
			}
			finally {
				Intent intent = new Intent();
				intent.putExtra("uid", String.valueOf(activity.lastUserId));
				// Matching is offered only when isNicknameMatch reports false for this sex.
				intent.putExtra("isMatchBtnEnable", !activity.isNicknameMatch(sex));
				intent.putExtra("sex", sex);
				intent.setClass(activity, ProfileActivity.class);
				activity.startActivity(intent);
			}
			break;
		}
        case 101 : {
        	activity.dismissDialog(0);
        	activity.lastUserId = 0;
        	Toast.makeText(activity, R.string.id_error, Toast.LENGTH_SHORT).show();
        	break;
        }
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
