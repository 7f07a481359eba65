/*
 * Runs ProfileActivity's UI updates on the handler's thread, choosing the action by message.what,
 * and ignores every message that arrives while activity.resumed is false. Cases 9 and 10 parse a
 * JSON reply from message.obj and pick the next dialog or request from its retcode; a
 * JSONException or a missing retcode becomes message 11, a data-error toast. The other cases
 * forward obj or Bundle values to activity methods or change button and progress state.
 */
package com.cyvaza.activity.match;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileHandler extends Handler {
	final ProfileActivity activity;

	ProfileHandler(ProfileActivity profileActivity) {
		activity = profileActivity;
	}

	@Override
	public void handleMessage(Message message) {
		int what = message.what;
		// Ignored messages are not kept, so one that arrives while paused is simply lost.
		if (activity.resumed) {
			switch (what) {
				case 1:
					activity.fillProfileInfo();
					break;

				case 3:
					activity.showDefaultPortrait();
					break;

				case 5:
					activity.refreshGallery();
					break;
				// Dialog 20 is dismissed first in every outcome; then {"retcode":0} shows dialog
				// 3, {"retcode":2} shows dialog 22 and calls requestPhoto(0), and {} sends message
				// 11.
				case 9:
					try {
						activity.dismissDialogSafely(20);

						String reply = (String) message.obj;

						JSONObject json = new JSONObject(reply);

						if (json.has("retcode")) {
							if (json.getInt("retcode") == 0) {

								activity.showDialog(3);
							} else {
								activity.showDialog(22);
								activity.requestPhoto(0);
							}
						} else {
							activity.handler
									.sendEmptyMessage(11);
						}

					} catch (JSONException e) {
						activity.logger.error("pre send luck parse json error:",e);
						activity.handler
								.sendEmptyMessage(11);
					}

					break;

				// Only retcode 1 counts as success: num 3 leads to dialog 22 and requestPhoto(1),
				// num 0 or below to dialog 4, and retcode 1 without num does nothing beyond
				// dismissing dialog 21.
				case 10:
					try {
						activity.dismissDialogSafely(21);

						String reply = (String) message.obj;

						JSONObject json = new JSONObject(reply);

						if (json.has("retcode")) {
							if (json.getInt("retcode") == 1) {
								if (json.has("num")) {
									if (json.getInt("num") > 0) {
										activity.showDialog(22);
										activity.requestPhoto(1);
									} else
										activity.showDialog(4);
								}
							} else {
								activity.handler
										.sendEmptyMessage(11);
							}
						} else {
							activity.handler
									.sendEmptyMessage(11);
						}
					} catch (JSONException e) {
						activity.logger.error("pre send luck parse json error:",e);
						activity.handler
								.sendEmptyMessage(11);
					}

					break;
				case 11:
					Toast.makeText(activity.context, R.string.data_error,
							Toast.LENGTH_SHORT).show();
					break;
				case 50:
					String distance = (String) message.obj;
					activity.setDistanceInfo(distance);
					break;
				case 51:
					activity.progressLayout.setVisibility(View.VISIBLE);
					break;
				case 52:
					activity.dismissDialogSafely(23);
					activity.mailButton.setClickable(false);
					activity.matchOkButton.setClickable(false);
					break;
				case 53:
					activity.setupGallery();
					break;

				case 6:
					activity.dismissDialogSafely(22);
					// The result code comes from the data Bundle as an int, unlike the obj strings
					// read by the other cases.
					int mailSendResult = message.getData().getInt("rtnData");
					activity.showMailSendResult(mailSendResult);
					break;
				case 8:
					String timeString = (String) message.obj;
					activity.showLastActiveTime(timeString);
					break;
				case 500:
					// network error: close pending dialogs and make buttons unclickable
					activity.dismissDialogSafely(20);
					activity.dismissDialogSafely(21);
					activity.dismissDialogSafely(22);
					activity.dismissDialogSafely(23);
					if (activity.matchOkButton != null)
						activity.matchOkButton.setClickable(false);
					if (activity.mailButton != null)
						activity.mailButton.setClickable(false);
					break;
				case 100000:
					activity.refreshGallery();
					break;
			}
		}
	}
}
