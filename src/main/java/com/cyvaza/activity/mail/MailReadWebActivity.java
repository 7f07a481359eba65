package com.cyvaza.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.R;

/**
 * Reads a mail from a web user (a uid that is not a number): its time and its HTML text, with the
 * same extras as MailReadActivity.
 */
public class MailReadWebActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailread_web);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.mail_read_web_time)).setText(MailReadActivity.formatTime(extras.getString("send_time")));
		WebView content = (WebView) findViewById(R.id.mail_read_web_content);
		content.getSettings().setJavaScriptEnabled(false);
		content.loadDataWithBaseURL(null, extras.getString("content"), "text/html", "utf-8", null);
	}
}
