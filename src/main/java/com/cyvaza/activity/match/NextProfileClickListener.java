/*
 * Send-button handler: picks the profile to act on, then shows the first-launch dialog 18 or calls
 * sendLuck directly.
 */
package com.cyvaza.activity.match;

import android.view.View;

import com.cyvaza.service.config.UserInfo;

class NextProfileClickListener implements View.OnClickListener {

	final MatchActivity activity;

	NextProfileClickListener(MatchActivity activity) {

		this.activity = activity;

	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.showingCurrent) {
				activity.activeItem = activity.currentItem;
			} else {
				activity.activeItem = (MatchItem) (activity.matchList
						.get((Integer) activity.positionIndexMap
								.get(activity.currentIndex + 1)));
			}
			UserInfo userInfo = activity.userStore.getCurrentUser();
			String isFirstLanuch = userInfo.isFirstLaunch;
			String isNotify = userInfo.notifyThisLogin;

			// && binds tighter than ||, so dialog 18 shows when isFirstLaunch is null, or when
			// both flags equal "true".
			if (isFirstLanuch == null
					|| isFirstLanuch.equals("true")
					&& isNotify.equals("true")) {

				activity.showDialog(18);
			} else {
				activity.sendLuck();
			}
		} catch (Exception e) {
			// Any failure, such as a missing map entry or a null flag, posts message 33.
			activity.handler.sendEmptyMessage(33);
		}
	}

}
