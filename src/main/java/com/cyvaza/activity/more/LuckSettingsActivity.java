/*
 * Lets the user choose between the system's luck text and custom text typed into a dialog, storing
 * the choice in the current user's systemLuck and luckContent fields. Clicks on either row, its
 * image button or the custom text set the flag and the selection highlight. Choosing custom
 * preloads the editor and opens dialog 1, whose buttons are handled by separate listener classes.
 * onPause hands the current user back to the store, and onResume sends the user to the splash
 * screen when app services are not initialized.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;

/**
 * 
 *定制算命词
 */
public class LuckSettingsActivity extends Activity implements View.OnClickListener {
	protected UserStore sessionManager = AppServices.getInstance().getConfigManager();
	protected Logger logger = LoggerFactory.getLogger(LuckSettingsActivity.class);

	protected Context context;

	protected View defaultSystemView;
	protected View writeBySelfView;
	protected View writeBySelfBgView;
	protected ImageButton defaultSystemButton;
	protected ImageButton writeBySelfButton;

	/**
	 * Inflated once in onCreate and reused as the dialog's content view, so its text persists
	 * between dialog showings.
	 */
	protected EditText customEditText;
	TextView writeBySelfContent;

	/**
	 * Clears both the stored custom text and its displayed copy, then reselects the system option.
	 */
	protected void resetToDefault() {
		this.sessionManager.getCurrentUser().luckContent = "";
		this.sessionManager.getCurrentUser().systemLuck = "true";

		this.updateSelection(true);

		writeBySelfContent.setText("");

		Toast toast = Toast.makeText(context, R.string.luck_settings_fail, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Exactly one of the two buttons ends up selected. The custom text is grey while system text
	 * is chosen and black otherwise, and enabling system text also sets the user's isFirstLaunch
	 * to "true".
	 */
	protected void updateSelection(boolean enableSystem) {
		defaultSystemButton.setSelected(enableSystem);
		writeBySelfButton.setSelected(!enableSystem);
		if (enableSystem) {
			writeBySelfContent.setTextColor(Color.GRAY);
			this.sessionManager.getCurrentUser().isFirstLaunch = "true";
		} else {
			writeBySelfContent.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.deafult_system:
		case R.id.deafult_system_imgbtn:
			this.sessionManager.getCurrentUser().systemLuck = "true";
			this.updateSelection(true);
			break;
		case R.id.write_by_self:
		case R.id.write_by_self_imgbtn:
		case R.id.write_by_self_bg:
		case R.id.write_by_self_content:
			this.sessionManager.getCurrentUser().systemLuck = "false";
			this.updateSelection(false);
			// Reloads the saved text each time, so the editor shows what is stored rather than
			// leftover input.
			customEditText.setText(this.sessionManager.getCurrentUser().luckContent);
			// Android builds dialog 1 through onCreateDialog only on its first showing; later
			// calls reuse it and pass through onPrepareDialog.
			showDialog(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucksettingactivity);

		context = this;

		// Any value other than exactly "false" counts as system text, and a null systemLuck would
		// throw here.
		boolean systemLuck = sessionManager.getCurrentUser().systemLuck.equals("false") ? false : true;

		customEditText = (EditText) this.getLayoutInflater().inflate(R.layout.editview, null);
		customEditText.setText(sessionManager.getCurrentUser().luckContent);

		writeBySelfContent = (TextView) super.findViewById(R.id.write_by_self_content);
		writeBySelfContent.setText(customEditText.getText().toString());

		defaultSystemView = super.findViewById(R.id.deafult_system);
		writeBySelfView = super.findViewById(R.id.write_by_self);
		writeBySelfBgView = super.findViewById(R.id.write_by_self_bg);

		defaultSystemButton = (ImageButton) super.findViewById(R.id.deafult_system_imgbtn);
		writeBySelfButton = (ImageButton) super.findViewById(R.id.write_by_self_imgbtn);

		this.updateSelection(systemLuck);

		this.defaultSystemView.setOnClickListener(this);
		this.writeBySelfContent.setOnClickListener(this);
		this.writeBySelfView.setOnClickListener(this);
		this.writeBySelfBgView.setOnClickListener(this);

		this.defaultSystemButton.setOnClickListener(this);
		this.writeBySelfButton.setOnClickListener(this);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(context).setTitle(R.string.edit_dialog_title).setView(customEditText)
					.setPositiveButton(R.string.dialog_btn_ok, new LuckSettingsSaveListener(this))
					.setNegativeButton(R.string.dialog_btn_cancel, new LuckSettingsClickListener(this))
					.setCancelable(false).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes the current user, already changed in place by the clicks and dialog, back to
		// setCurrentUser on every pause.
		sessionManager.setCurrentUser(sessionManager.getCurrentUser());
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Moves the cursor to the end of the text each time the dialog is about to be shown.
		String content = customEditText.getText().toString();
		if (content != null) {
			customEditText.setSelection(content.length());
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppServices.getInstance().isInitialized()) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), com.cyvaza.activity.Splash.class);
			this.startActivity(intent);
			// finish() takes this screen off the back stack, so returning from the splash does not
			// come back here.
			this.finish();
		}
	}
}
