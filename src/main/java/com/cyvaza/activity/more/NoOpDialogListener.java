/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog,
 * as AlertDialog buttons do by default.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
	final private More more;

	NoOpDialogListener(More more) {
		this.more = more;
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
