/*
 * Dispatches numbered messages posted by the request listeners and the activity, updating the
 * match screen's progress layout, dialogs, current item and paging state. Messages 9 and 10 carry
 * raw JSON text from SendTypeRequest and StampNumRequest, and 6 carries SendMessageRequest's
 * retcode. Several failure branches post message 11, which only hides the progress layout.
 */
package com.cyvaza.activity.match;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class MatchHandler extends Handler {

	final MatchActivity activity;

	MatchHandler(MatchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		int what = msg.what;
		// While the activity is inactive, every message is dropped, not queued, so a late reply is
		// simply lost.
		if (!activity.active)
			return;
		switch (what) {
		case 5:
			activity.progressLayout.setVisibility(View.GONE);
			break;
		case 6:
			activity.dismissDialogSafe(22);
			int rtn = msg.getData().getInt("rtnData");
			activity.onSendComplete(rtn);
			break;
		case 7:
			activity.progressLayout.setVisibility(View.VISIBLE);
			break;
		case 8:
			activity.progressLayout.setVisibility(View.GONE);
			activity.showCurrent(null);
			break;
		case 9:
			try {
				activity.dismissDialogSafe(20);
				String reply = (String) msg.obj;

				JSONObject result = new JSONObject(reply.toString());
				if (result.has("retcode")) {
					// retcode 0 opens dialog 36, the one ConfirmLuckListener closes. Any other
					// code shows dialog 22 and loads detail 0 at once.
					if (result.getInt("retcode") == 0) {
						activity.showDialog(36);
					} else {
						activity.showDialog(22);
						activity.loadDetail(0);

					}
				} else {

					activity.handler.sendEmptyMessage(11);
				}
			} catch (JSONException e) {
				activity.handler.sendEmptyMessage(11);
			}

			break;
		case 10:
			try {
				activity.dismissDialogSafe(21);
				String reply = (String) msg.obj;

				JSONObject result = new JSONObject(reply.toString());
				if (result.has("retcode")) {
					if (result.getInt("retcode") == 1) {
						if (result.has("num") && result.has("sjnum")) {
							// Loading goes ahead only if num plus sjnum is above 0; for example, 0
							// and 2 give 2 and load detail 1, while 0 and 0 show dialog 17.
							// retcode 1 without both counts does nothing further.
							if (result.getInt("num") + result.getInt("sjnum") > 0) {
								activity.showDialog(22);
								activity.loadDetail(1);

							} else {
								activity.showDialog(17);
							}
						}
					} else {
						activity.handler.sendEmptyMessage(11);
					}
				} else {
					activity.handler.sendEmptyMessage(11);
				}
			} catch (JSONException e) {
				activity.logger.error("pre send luck parse json error:", e);
				activity.handler.sendEmptyMessage(11);
			}
			break;
		case 11:
			activity.progressLayout.setVisibility(View.GONE);
			break;
		case 13:
			activity.loadMoreIfNeeded();
			break;
		case 31:
			activity.showingCurrent = false;
			if (activity.loadedUrls.size() > 0)
				activity.showCurrent(null);
			break;
		case 33:
			// retryNext shows the spinner itself, and only while it is hidden.
			activity.progressLayout.setVisibility(View.GONE);
			activity.retryNext();
			break;
		case 35: {
			Bundle b = msg.getData();
			String data = b.getString("rtnData");
			// Dialog 15 opens only when the raw reply contains the literal text "msg":"" and the
			// screen is visible.
			if (data != null && data.indexOf("\"msg\":\"\"") != -1
					&& activity.visible) {
				activity.showDialog(15);
			}
			break;
		}
		case 37: {
			Bundle b = msg.getData();
			Bitmap bm = (Bitmap) b.getParcelable("bm");
			activity.showCurrent(bm);
			break;
		}
		case 500:
			activity.dismissDialogSafe(20);
			activity.dismissDialogSafe(21);
			activity.dismissDialogSafe(22);
			// Only when the progress layout was showing does this step currentIndex back one
			// (never below 0) and reload that bitmap and item. Errors in those lookups are logged,
			// and the flag, button and request-set resets below still run.
			if (activity.progressLayout.getVisibility() == View.VISIBLE) {
				activity.progressLayout.setVisibility(View.GONE);
				if (activity.currentIndex > 0)
					activity.currentIndex--;
				try {
					if (activity.currentIndex < activity.loadedUrls.size()) {
						activity.currentBitmap = activity.loadBitmap((String) activity.loadedUrls
								.get(activity.currentIndex - 1));
						activity.currentItem = (MatchItem) (activity.matchList
								.get((Integer) activity.positionIndexMap
										.get(activity.currentIndex)));
					}
				} catch (Exception ne) {
					activity.logger.error("has errors:", ne);
				}
			}
			activity.needsRefresh = true;

			activity.allowAdd = false;
			activity.okButton.setClickable(true);
			activity.nextButton.setClickable(true);
			activity.leftRequestSet.clear();

			break;
		case 600:
			activity.allowAdd = true;
			// Requests only enough to refill to preloadThreshold; for example, a threshold of 5
			// with 2 pending requests asks for 3.
			activity.requestMore(activity.preloadThreshold
					- activity.leftRequestSet.size());
			break;
		default:
			break;
		}

	}
}
