/*
 * Shows the license text from string resources in a text view and closes itself when the agree
 * button is clicked.
 */
package com.cyvaza.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.R;

public class LicenseActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license); //设置当前的layout
		String license = this.getString(R.string.license_content);
		TextView tmpTextView = (TextView)findViewById(R.id.license_content);
		tmpTextView.setText(license);
		Button backButton = (Button) findViewById(R.id.btn_agree_license);
		// Agreeing here only finishes the activity, and nothing is stored.
		backButton.setOnClickListener(new AgreeLicenseClickListener(this));
				
	}
	
	
}
