/*
 * On confirm, copies the index held by its SelectedIndexListener into the current user's
 * imageQuality and stores the user through the config manager.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;

public class SelectionConfirmListener implements DialogInterface.OnClickListener {
	final private More more;
	/**
	 * Must be assigned before the confirm button is clicked, since onClick reads it without a null
	 * check.
	 */
	protected SelectedIndexListener selector;	

	protected SelectionConfirmListener(More more) {
		this.more = more;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserInfo user = AppServices.getInstance().getConfigManager().getCurrentUser();
		user.imageQuality = this.selector.selectedIndex;
		AppServices.getInstance().getConfigManager().setCurrentUser(user);
	}
}
