/*
 * Maps the chosen spinner row to the dialog's operator type and warns when it differs from the
 * detected one. It then clears the pay options and reloads them for that type.
 */
package com.cyvaza.activity.smspay;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyvaza.R;

class OperatorSelectListener implements AdapterView.OnItemSelectedListener {
	
	final SmsPayDialog dialog;
	
	OperatorSelectListener(SmsPayDialog dialog) {
		this.dialog = dialog;
	}
	
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows 0, 1 and 2 follow the operatorNames order and give types 1, 2 and 3; when detection
		// found none (type 0), every choice warns.
		switch (position) {
		case 0:
			dialog.operatorType = 1;
			break;
		case 1:
			dialog.operatorType = 2;
			break;
		case 2:
			dialog.operatorType = 3;
			break;
		}
		if (dialog.detectedOperatorType != dialog.operatorType) {
			// selected operator differs from the detected one
			Toast.makeText(dialog.context, R.string.sim_error, Toast.LENGTH_LONG).show();
		}
		dialog.payTypeGroup.removeAllViews();
		dialog.loadSmsInfo(dialog.operatorType);
	}
	
	public void onNothingSelected(AdapterView<?> adapterView) {
		// do nothing ...		
	}
	
}
