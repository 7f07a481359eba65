/*
 * Dialog button listener that shows the progress bar with the data-reading message and then calls
 * More.navigateHome with the check box's state, read at the moment of the click.
 */
package com.cyvaza.activity.more;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.cyvaza.R;

class ReadDataDialogListener implements DialogInterface.OnClickListener {
	final private More more;
	private final CheckBox checkBox;

	ReadDataDialogListener(More more, CheckBox checkBox) {
		this.more = more;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		more.progressBar.setVisibility(View.VISIBLE);
		more.progressMessage.setText(R.string.dialog_data_reading);
		more.navigateHome(checkBox.isChecked());
	}
}
