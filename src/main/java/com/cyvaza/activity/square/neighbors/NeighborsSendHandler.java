/*
 * Runs the UI steps of a send from messages posted to the Neighbors handler: 100 and 101 end a
 * send, 9 carries the pre-check reply and 10 the stamp count. Each case first closes the progress
 * dialog its step opened, then shows a toast, the next dialog or a sendMatch call.
 */
package com.cyvaza.activity.square.neighbors;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.MatchHelper;

import org.json.JSONException;
import org.json.JSONObject;

class NeighborsSendHandler extends Handler {
	NeighborsSendHandler(Neighbors activity) {
		this.activity = activity;
	}

	final Neighbors activity;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
		
			break;
		case 100:
			this.activity.dismissDialogSafely(0);
			// The object is the Integer retcode that onResponse attached.
			int result = ((Integer) msg.obj).intValue();
			MatchHelper.showSendResultToast(this.activity, result);

			this.activity.listHolder.adapter.notifyDataSetChanged();

			break;
		case 101:
			this.activity.dismissDialogSafely(0);
			Toast.makeText(this.activity, R.string.toast_mail_send_fail, Toast.LENGTH_SHORT)
					.show();

			break;
		case 9:

			// A pre-check retcode of 0 asks the user to confirm using a stamp (dialog 2), and any
			// other retcode sends for free at once. A reply without retcode only closes dialog 3.
			this.activity.dismissDialogSafely(3);
			try {
				String result2 = (String) msg.obj;
				JSONObject obj2 = new JSONObject(result2);

				if (obj2.has("retcode")) {
					int retcode = obj2.getInt("retcode");
					if (retcode == 0) {
						this.activity.showDialog(2);
					} else {
						this.activity.showDialog(0);
						this.activity.sendMatch(0);
					}
				}
			} catch (JSONException e2) {
				this.activity.log.error("pre send luck parse json error:", e2);
			}
			break;
		case 10:
			this.activity.dismissDialogSafely(21);
			try {
				String result3 = (String) msg.obj;
				JSONObject obj3 = new JSONObject(result3);

				// Example: retcode 1 with num 0 and sjnum 2 gives a sum of 2, so it sends with
				// selfpay 1. Both zero opens pay dialog 4. Any other retcode or a missing key only
				// closes dialog 21.
				if ((obj3.has("retcode"))
						&& (obj3.getInt("retcode") == 1)
						&& (obj3.has("num"))
						&& (obj3.has("sjnum"))) {
					if (obj3.getInt("num") + obj3.getInt("sjnum") > 0) {
						this.activity.showDialog(0);
						this.activity.sendMatch(1);
					} else {
						this.activity.showDialog(4);
					}
				}
			} catch (JSONException e3) {
				this.activity.log.error("pre send luck parse json error:", e3);
			}
		}
		super.handleMessage(msg);
	}
}
