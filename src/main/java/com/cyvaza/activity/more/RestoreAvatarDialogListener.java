/*
 * Dialog button listener that puts back the last saved portrait by resetting the header image,
 * avatarBitmap and the status hint's visibility to More.statusVisibility; it does nothing when no
 * portrait exists.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class RestoreAvatarDialogListener implements DialogInterface.OnClickListener {
	final private More more;

	RestoreAvatarDialogListener(More more) {
		this.more = more;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (more.defaultPortrait != null) {
			more.statusHintView.setVisibility(more.statusVisibility);
			more.headerView.setImageBitmap(more.defaultPortrait);
			more.avatarBitmap = more.defaultPortrait;
		}
	}

}
