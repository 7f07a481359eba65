package com.cyvaza.activity.match;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.ContactPicker;

/**
 * The recommend-to-friends chooser's buttons on the profile and gallery screens: e-mail opens a
 * send chooser, SMS the contact picker.
 */
class RecommendClickListener implements View.OnClickListener {
	final Activity activity;

	RecommendClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_recommend_by_email:
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.recommend_email_subject));
				intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_email_text));
				activity.startActivity(Intent.createChooser(intent,
						activity.getString(R.string.recommend_type_email)));
			} catch (Exception e) {
				Toast.makeText(activity, R.string.recommend_email_app_not_found,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_recommend_by_sms:
			activity.startActivity(new Intent(activity, ContactPicker.class));
			break;
		}
	}
}
