/*
 * Remembers the index of the last item clicked in a choice dialog, starting at 0, for
 * SelectionConfirmListener to read on confirm.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;

public class SelectedIndexListener implements DialogInterface.OnClickListener {
	protected int selectedIndex;
	final private More more;

	
	
	protected SelectedIndexListener(More more) {
		this.more = more;
		selectedIndex = 0;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.selectedIndex = which;
	}
}
