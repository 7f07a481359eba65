/*
 * Click listener that opens the More activity's context menu for whichever view was clicked.
 */
package com.cyvaza.activity.more;

import android.view.View;

class ContextMenuClickListener implements View.OnClickListener {
	final private More more;

	ContextMenuClickListener(More more) {
		this.more = more;
	}



	@Override
	public void onClick(View v) {
		more.openContextMenu(v);
	}
}
