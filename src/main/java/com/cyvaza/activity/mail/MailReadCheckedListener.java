/*
 * Toggle handler that swaps the activity between its two layouts: checked shows editLayout and
 * hides viewLayout, unchecked does the reverse.
 */
package com.cyvaza.activity.mail;

import android.view.View;
import android.widget.CompoundButton;

class MailReadCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final MailReadActivity activity;

	MailReadCheckedListener(MailReadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			// refreshView runs before editLayout appears. MailReadHandler only refreshes while
			// that layout is visible, so this catches data that arrived while it was hidden.
			activity.refreshView() ;
			activity.editLayout.setVisibility(View.VISIBLE);
			activity.viewLayout.setVisibility(View.GONE);
		} else {
			activity.editLayout.setVisibility(View.GONE);
			activity.viewLayout.setVisibility(View.VISIBLE);
		}

	}
}
