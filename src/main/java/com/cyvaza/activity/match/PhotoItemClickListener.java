/*
 * Opens ProfilePhotoGalleryActivity at the tapped photo, or shows dialog 0 when loginUid is null.
 */
package com.cyvaza.activity.match;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
	final ProfileActivity activity;

	PhotoItemClickListener(ProfileActivity profileActivity) {
		this.activity = profileActivity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {

		if (activity.loginUid == null) {
			activity.showDialog(0);
		} else {

			Intent intent = new Intent();
			intent.putExtra("uid", activity.user.uid);
			intent.putExtra("nick_name", activity.user.nickname);
			intent.putExtra("selected_index", pos);
			intent.putExtra("sex", activity.user.sex);
			// The gallery enables its match button, and treats a send as not yet done, only when
			// matchSent is false.
			intent.putExtra("isMatchBtnEnable", !activity.matchSent);
			intent.setClass(activity, ProfilePhotoGalleryActivity.class);

			// Bitmaps go through MatchHelper rather than the Intent; the gallery reads them back
			// with getBitmapList in onCreate, so this must come before startActivityForResult.
			MatchHelper.setBitmapList(activity.photoBitmaps);
			// Message 51 makes progressLayout visible in ProfileHandler.
			activity.handler.sendEmptyMessage(51);
			// Request code 1000; the gallery answers on back with result code 100 and a "sended"
			// extra.
			activity.startActivityForResult(intent, 1000);
		}

	}
}
