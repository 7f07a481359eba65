/*
 * Reacts to messages about the More screen's avatar, working only through More's shared fields:
 * avatarBitmap, defaultPortrait, and the header and status hint views. Every message first hides
 * the progress bar, and then nothing else happens if More is destroyed. what 0 dismisses dialog
 * 103, 1 shows a picked avatarBitmap, 4 parses the JSON reply to an upload, and 6 passes a string
 * to loadUserInfo.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class AvatarUploadHandler extends Handler {
	final private More more;

	AvatarUploadHandler(More more) {
		this.more = more;
	}

	@Override
	public void handleMessage(Message message) {
		Logger logger = this.more.logger;
		ImageView headerView = this.more.headerView;
		TextView statusHintView = this.more.statusHintView;
		int what = message.what;
		this.more.progressBar.setVisibility(View.GONE);
		if (!more.destroyed) {
			switch (what) {
			case 0:
				try {
					// dismissDialog throws IllegalArgumentException when no dialog with that id
					// was shown, and that case is only logged.
					this.more.dismissDialog(103);
				} catch (IllegalArgumentException e) {
					logger.debug("don't have the dialog", e);
				}
				break;
			case 1:
				if (this.more.avatarBitmap != null) {
					headerView.setImageBitmap(this.more.avatarBitmap);
					// It also becomes the portrait that later failures and
					// RestoreAvatarDialogListener fall back to.
					this.more.defaultPortrait = this.more.avatarBitmap;
					statusHintView.setVisibility(View.GONE);
				}
				break;
			case 4:
				String resultData = (String) message.obj;
				try {
					JSONObject jROOT = new JSONObject(resultData);
					if (jROOT.has("retcode")) {
						int retcode = jROOT.getInt("retcode");
						// A retcode of 1 means success. The current bitmap becomes the portrait
						// that later failures and restores fall back to, and the user, saved, has
						// an avatar.
						if (retcode == 1) {
							Toast.makeText(this.more.context,
									R.string.avatar_upload_successful,
									Toast.LENGTH_SHORT).show();
							statusHintView.setVisibility(View.VISIBLE);
							this.more.defaultPortrait = this.more.avatarBitmap;
							this.more.session.getCurrentUser().haveAvatar = 1;
							this.more.session.setCurrentUser(this.more.session.getCurrentUser());
						} else {
							// A failure without msg shows no toast and keeps the new image.
							if (jROOT.has("msg")) {
								String excuse = jROOT.getString("msg");
								if (excuse.equals("-4")) {
									Toast.makeText(this.more.context,
											R.string.avatar_upload_big,
											Toast.LENGTH_SHORT).show();
								} else if (excuse.equals("-5")) {
									Toast.makeText(
											this.more.context,
											R.string.avatar_upload_type_error,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(this.more.context,
											R.string.avatar_upload_failed,
											Toast.LENGTH_SHORT).show();
								}
								// Failures roll the header and avatarBitmap back to the last
								// portrait, when one exists.
								if (this.more.defaultPortrait != null) {
									headerView
											.setImageBitmap(this.more.defaultPortrait);
									this.more.avatarBitmap = this.more.defaultPortrait;
								}
							}
						}
					} else {
						if (this.more.defaultPortrait != null) {
							headerView.setImageBitmap(this.more.defaultPortrait);
							this.more.avatarBitmap = this.more.defaultPortrait;
						}
						Toast.makeText(this.more.context,
								R.string.avatar_upload_failed,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					logger.error("parse upload result error:" + resultData, e);
					// Malformed JSON goes on to More's uiHandler as message 3 rather than
					// producing a toast here.
					this.more.uiHandler.sendEmptyMessage(3);
				}
				break;
			case 6:
				try {
					// A parse error in loadUserInfo is printed and dropped.
					this.more.loadUserInfo((String) message.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
