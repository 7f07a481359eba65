/*
 * Shows one system mail. onCreate reads the msg_id extra and starts a SystemMailReadLoader that
 * reports to a MailSystemReadHandler. parseMailData copies the subject, send time and HTML content
 * into a MailSummary and renders them. While registered, connection error events are turned into
 * empty message 0 on the same handler. onDestroy marks the activity destroyed and hands the loader
 * to the message router.
 */
package com.cyvaza.activity.mail;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.MessageRouter;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 查看系统邮件
 */
public class MailSystemReadActivity extends Activity implements
		EventListener {

	protected MailSummary mailInfo;
	protected Handler handler;
	protected SystemMailReadLoader readTask;
	protected Logger logger;
	protected View progressBar;
	protected EventBus eventRegistry;
	/**
	 * Becomes true in onDestroy, before the loader is handed to the router.
	 */
	protected boolean destroyed;
	protected MessageRouter requestManager;

	public MailSystemReadActivity() {
		logger = LoggerFactory.getLogger(MailSystemReadActivity.class);
		eventRegistry = AppServices.getInstance().getEventBus();
		requestManager = AppServices.getInstance().getMessageRouter();
		// The handler is built in the constructor so it already exists when onCreate gives it to
		// the loader.
		handler = new MailSystemReadHandler(this);
	}

	protected void showMailContent() {
		TextView textView1 = (TextView) findViewById(R.id.system_mail_text_info_0);
		// The value is appended to the label's layout text, so that text works as a prefix.
		textView1.setText(textView1.getText() + mailInfo.second);
		Date date = new Date();
		// send_time is read as whole seconds since the epoch; for example "1000" gives 1,000,000
		// ms. A non-numeric value throws NumberFormatException, which parseMailData does not
		// catch.
		date.setTime(Integer.parseInt(mailInfo.third) * 1000L);
		TextView textView2 = (TextView) findViewById(R.id.system_mail_text_info_1);
		textView2.setText(textView2.getText() + date.toLocaleString());
		WebView htmlView = (WebView) findViewById(R.id.system_mail_text_info_2);
		WebSettings settings = htmlView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		// With file access and JavaScript turned off, the mail HTML is only displayed and runs no
		// script.
		settings.setAllowFileAccess(false);
		settings.setJavaScriptEnabled(false);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		// A scale of 0 leaves the starting zoom to the WebView's default.
		htmlView.setInitialScale(0);
		htmlView.loadDataWithBaseURL(null, mailInfo.fourth, "text/html",
				"utf-8", null);
	}

	@Override
	public void onEvent(Object object, String eventName) {
		if (!eventName.equals("com.cyvaza.http.ConnectionError")) {
			return;
		}
		handler.sendEmptyMessage(0);
	}

	public void parseMailData(JSONObject mailJson) {
		try {
			// A missing key throws JSONException before showMailContent runs, so nothing is shown
			// and only the error is logged. Fields read before the failing key stay set.
			mailInfo.second = mailJson.getString("subject");
			mailInfo.third = mailJson.getString("send_time");
			mailInfo.fourth = mailJson.getString("content");
			showMailContent();
		} catch (JSONException e) {
			logger.error("system read mail parse data error:", e);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.systemmailreadactivity);
		progressBar = findViewById(R.id.mail_progressbar);
		mailInfo = new MailSummary();
		Bundle extras = getIntent().getExtras();
		// The launch intent must carry extras; if it has none, this call throws a
		// NullPointerException.
		mailInfo.first = extras.getString("msg_id");
		readTask = new SystemMailReadLoader();
		readTask.setHandler(handler);
		readTask.setMailId(mailInfo.first);
		// The bar is made visible here, and this class never hides it.
		progressBar.setVisibility(View.VISIBLE);
		readTask.loadMail();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
		requestManager.setRequest(readTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is removed in onStop, so connection errors are received only between
		// onResume and onStop.
		eventRegistry.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		eventRegistry.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

}
