/*
 * Handles the two recommend buttons of any Activity it is attached to. The email button opens a
 * chooser for a send intent with a prepared subject and text, and the SMS button starts
 * ContactPicker.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.ContactPicker;

/** The recommend buttons of More and of the profile and gallery screens. */
public class RecommendClickListener implements View.OnClickListener {
	final private Activity more;

	public RecommendClickListener(Activity more) {
		this.more = more;
	}


	@Override
	public void onClick(View v) {
		// Clicks from views with any other id are ignored.
		switch (v.getId()) {
		case R.id.btn_recommend_by_email:
			String title = more.getString(R.string.recommend_email_subject);
			String body = more.getString(R.string.recommend_email_text);

			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				// 设置发送对象
				intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, body);

				// Any exception from building or starting the chooser is caught and turned into a
				// long toast.
				more.startActivity(Intent.createChooser(intent, more
						.getString(R.string.recommend_type_email)));
			} catch (Exception e) {
				// 没有找到邮箱客户端
				Toast.makeText(more,
						R.string.recommend_email_app_not_found,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_recommend_by_sms:
			Intent intent = new Intent(more,
					ContactPicker.class);
			more.startActivity(intent);
			break;
		}
	}
}
