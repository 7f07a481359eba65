/*
 * Sends each button click on the mail home screen to the activity, chosen by the clicked view's
 * id.
 */
package com.cyvaza.activity.mail;

import android.view.View;

import com.cyvaza.R;

class MailHomeClickListener implements View.OnClickListener {
	final MailHomeActivity activity;

	MailHomeClickListener(MailHomeActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mail_list_top:
			activity.scrollToTop();
			break;
		case R.id.btn_invertion:
			// The button label names the next action, and allSelected records which state is
			// current, so each press toggles between selecting all and clearing all.
			if (!activity.allSelected) {
				activity.selectAll(true);
				activity.invertButton.setText(R.string.menu_item_invert);
				activity.allSelected = true;
			} else {
				activity.selectAll(false);
				activity.invertButton.setText(R.string.menu_item_select_all);
				activity.allSelected = false;
			}
			break;
		case R.id.btn_delete:
			activity.confirmDelete();
			break;
		case R.id.btn_cancel:
			activity.resetSelection();
		}
	}
}
