/*
 * Handles the server reply to a mate-selection submit from MyMateSelectionActivity. On success it
 * copies the screen's seven condition entries into the locally stored user's MatchCondition and
 * saves that user. It then starts Login with the stored credentials when uid and password are
 * present, and finishes the screen. On failure it only shows a toast.
 */
package com.cyvaza.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.MatchCondition;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import org.json.JSONException;
import org.json.JSONObject;

class SubmitResultHandler extends Handler {

	final private MyMateSelectionActivity more;

	SubmitResultHandler(MyMateSelectionActivity more) {
		this.more = more;
	}

	@Override
	public void handleMessage(Message msg) {
		// Once the activity is destroyed nothing happens, and the progress bar is not hidden.
		if (more.destroyed)
			return;
		int what = msg.what;
		this.more.progressBar.setVisibility(View.GONE);

		switch (what) {
		case 1:
			String resultData = (String) msg.obj;
			try {
				JSONObject jROOT = new JSONObject(resultData);
				// A reply without retcode is silently ignored, and malformed JSON is only logged.
				if (jROOT.has("retcode")) {
					int retcode = jROOT.getInt("retcode");
					if (retcode == 1) {
						Toast.makeText(this.more.context,
								R.string.submit_successful, Toast.LENGTH_SHORT)
								.show();
						if (this.more.userInfo != null) {
							// Update the search condition data in local.
							MatchCondition condition = this.more.userInfo.matchCondition;
							// conditions is read by fixed index: 0 (age) and 2 (height) as
							// code/extra ranges, 1 (location) as two names, and 3 to 6 as single
							// option codes, so the list must hold at least seven entries in that
							// order.
							condition.minAge = more.conditions.get(0).code;
							condition.maxAge = more.conditions.get(0).extra;
							condition.minHeight = more.conditions.get(2).code;
							condition.maxHeight = more.conditions.get(2).extra;
							condition.workLocation = LocationLookup
									.getSearchLocationCode(this.more.context,
											more.conditions.get(1).minValue);
							condition.workSubLocation = LocationLookup
									.getSearchLocationCodeInCategory(
											this.more.context,
											more.conditions.get(1).minValue,
											more.conditions.get(1).maxValue);
							// OptionLookup returns strings that parseInt turns into ints; a
							// non-numeric result throws NumberFormatException, which the
							// JSONException catch does not cover.
							condition.certified = Integer
									.parseInt(OptionLookup.getCertifiedCode(
											this.more.context,
											more.conditions.get(3).code));
							condition.marriage = Integer.parseInt(OptionLookup
									.getSearchMarriageCode(this.more.context,
											more.conditions.get(4).code));
							condition.education = Integer.parseInt(OptionLookup
									.getSearchEducationCode(this.more.context,
											more.conditions.get(5).code));
							condition.avatar = Integer.parseInt(OptionLookup
									.getAvatarCode(this.more.context,
											more.conditions.get(6).code));
							AppServices.getInstance().getConfigManager().setCurrentUser(this.more.userInfo);
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						if (bundle != null && more.uid != null
								&& more.password != null) {
							// The uid string is parsed and offset, so uid 42 is passed on as
							// 1000042.
							int newid = new Integer(more.uid).intValue() + 1000000;
							bundle.putString("uid", new Integer(newid)
									.toString());
							bundle.putString("email", more.email);
							bundle.putInt("tabIndex", 0);
							bundle.putString("pass", more.password);
							bundle.putString("isAutoLogin", "1");
							intent.setClass(more.context, Login.class);
							intent.putExtras(bundle);
							more.context.startActivity(intent);
						}
						more.finish();
					} else {
						Toast.makeText(more.context,
								R.string.submit_failed, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (JSONException e) {
				more.logger.error("update mateselection parse json error:"
								+ resultData, e);
			}
		}
	}
}
