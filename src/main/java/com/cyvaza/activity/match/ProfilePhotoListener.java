/*
 * Dialog button handler that opens MyProfilePhotoActivity from the match screen. It uses
 * activity.self as the intent context and ignores which button was pressed.
 */
package com.cyvaza.activity.match;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.more.MyProfilePhotoActivity;

class ProfilePhotoListener implements DialogInterface.OnClickListener {
	final MatchActivity activity;

	ProfilePhotoListener(MatchActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity.self, MyProfilePhotoActivity.class);
		activity.startActivity(intent);
	}

}
