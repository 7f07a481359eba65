/*
 * Turns the send activity's background results into dialog changes, ignoring every message while
 * the activity is paused. Codes 3 and 4 close dialogs 2, 21 and 22. Code 5 passes rtnData to
 * onSendResult. Code 9 parses a reply with a retcode and reveals luckView on success. Code 10
 * checks the counts and shows dialog 22 or 23.
 */
package com.cyvaza.activity.mail;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class MailSendHandler extends Handler {
	final MailSendActivity activity;

	MailSendHandler(MailSendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// Messages that arrive while paused are dropped, not deferred.
		if (this.activity.isPaused) {
			return;
		}

		switch (message.what) {
		case 3:
			this.activity.hideDialog(2);
			this.activity.hideDialog(21);
			this.activity.hideDialog(22);
			break;
		case 4:
			this.activity.hideDialog(2);
			this.activity.hideDialog(21);
			this.activity.hideDialog(22);
			break;
		case 5:
			this.activity.hideDialog(22);
			int errorCode = message.getData().getInt("rtnData");
			this.activity.onSendResult(errorCode);
			break;
		case 9:
			String luckReply = (String) message.obj;
			try {
				JSONObject jRoot = new JSONObject(luckReply);
				// A reply without retcode, or one that fails to parse, posts 4 through
				// mailHandler; a nonzero retcode only hides dialog 2.
				if (jRoot.has("retcode")) {
					int retCode = jRoot.getInt("retcode");
					this.activity.hideDialog(2);
					this.activity.logger.debug("retcode:" + retCode);
					if (retCode == 0) {
						this.activity.luckView
								.setVisibility(View.VISIBLE);
					}
				} else {
					this.activity.mailHandler.sendEmptyMessage(4);
				}
			} catch (JSONException e) {
				this.activity.logger.error("pre send luck parse json error:", e);
				this.activity.mailHandler.sendEmptyMessage(4);
			}
			break;
		case 10:
			try {
				this.activity.hideDialog(21);
				String countReply = (String) message.obj;
				JSONObject jRoot = new JSONObject(countReply);
				if (jRoot.has("retcode")) {
					if (jRoot.getInt("retcode") == 1) {
						// When either count key is missing, no dialog is shown and nothing is
						// posted. For example, num 0 and sjnum 0 show dialog 23, while num 1 shows
						// dialog 22 and marks the send complete.
						if ((jRoot.has("num")) && (jRoot.has("sjnum"))) {
							int num1 = jRoot.getInt("num");
							int num2 = jRoot.getInt("sjnum");
							if (num1 + num2 > 0) {
								this.activity.showDialog(22);
								this.activity.setSendComplete(true);
							} else {
								this.activity.showDialog(23);
							}
						}
					} else {
						this.activity.mailHandler.sendEmptyMessage(4);
					}
				} else {
					this.activity.mailHandler.sendEmptyMessage(4);
				}
			} catch (JSONException e) {
				this.activity.logger.error("pre send luck parse json error:", e);
				this.activity.mailHandler.sendEmptyMessage(4);
			}
			break;
		default:
			break;
		}
	}
}
