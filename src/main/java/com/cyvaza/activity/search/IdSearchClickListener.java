/*
 * Handles the search-by-id button: reads the typed number, stores it on the activity as the user
 * id, shows the progress dialog and sends a user-info query for that id.
 */
package com.cyvaza.activity.search;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.service.AppServices;

class IdSearchClickListener implements View.OnClickListener {
	final SearchByIdActivity activity;
	final EditText input;

	IdSearchClickListener(SearchByIdActivity activity, EditText input) {
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(View v) {
		String id = this.input.getText().toString();
		try {
			// The typed number is offset by 1,000,000 before storing, so input "1000123" yields
			// user id 123.
			this.activity.lastUserId = (Long.parseLong(id) - 1000000L);
		} catch (NumberFormatException e) {
			// On non-numeric or empty input the stored id is reset to 0 and no request is sent.
			this.activity.lastUserId = 0L;
			Toast.makeText(this.activity, R.string.id_error, Toast.LENGTH_SHORT).show();

			return;
		}
		this.activity.showDialog(0);
		AppServices.getInstance().getMessageRouter().parseText(this.activity, new String[] { "uic/multiinfoquery.php?",
				this.activity.buildUserInfoQuery(this.activity.lastUserId) }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}
}
