/*
 * Lets the user choose between registering by mobile number or by email. onCreate reads the
 * device's own line number and attaches one shared RegisterTypeClickListener to both option
 * layouts, and isValidMobile checks a number against the mobile pattern.
 */
package com.cyvaza.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvaza.R;

import java.util.regex.Pattern;

public class RegisterType extends Activity {
    
	TelephonyManager telephony;
	String phoneNumber;
	LinearLayout mobileOption;
	LinearLayout emailOption;
	
	View.OnClickListener optionClickListener = new RegisterTypeClickListener(this);

	
	
	/**
	 * Null and empty input return false before the pattern is built, and the pattern is compiled
	 * anew on each call.
	 */
	final boolean isValidMobile(String mobile) {
		if (mobile == null || mobile.equals("")) {
			return false;
		} else {
			// 11 digits, starting with 13, 14, 15 or 18
			Pattern cMobilePattern = Pattern
					.compile("^1[3|4|5|8][0-9]\\d{8}$");
			return cMobilePattern.matcher(mobile).matches();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_type);
		
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the SIM does not expose the
		// number.
		phoneNumber = telephony.getLine1Number();
		
		
		mobileOption = (LinearLayout) findViewById(R.id.register_type_mobile);
		emailOption = (LinearLayout) findViewById(R.id.register_type_email);		
		mobileOption.setOnClickListener(optionClickListener);
		emailOption.setOnClickListener(optionClickListener);				
	}
}
