package com.cyvaza.activity.match;

import android.view.View;

import com.cyvaza.R;
import com.cyvaza.activity.more.RecommendClickListener;
import com.cyvaza.service.config.UserInfo;

/**
 * The gallery's buttons: recommend opens the chooser, whose buttons it also serves; send follows
 * the profile screen's rule (login prompt for guests, the first-time prompt, else the daily
 * check).
 */
class PhotoGalleryButtonListener implements View.OnClickListener {
	final ProfilePhotoGalleryActivity activity;
	final RecommendClickListener recommendListener;

	PhotoGalleryButtonListener(ProfilePhotoGalleryActivity activity) {
		this.activity = activity;
		this.recommendListener = new RecommendClickListener(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_photo_gallery_recommendbar:
			activity.showRecommendDialog();
			break;

		case R.id.profile_photo_gallery_send_matchbar:
			UserInfo user = activity.userManager.getCurrentUser();
			if (user == null || user.userId == null) {
				activity.showDialog(0);
			} else if (user.isFirstLaunch != null
					&& (!user.isFirstLaunch.equals("true") || !user.notifyThisLogin.equals("true"))) {
				activity.checkDailyPhotoLuck();
			} else {
				activity.showDialog(25);
			}
			break;

		default:
			recommendListener.onClick(v);
			break;
		}
	}
}
