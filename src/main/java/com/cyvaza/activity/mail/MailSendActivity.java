/*
 * Composes a mail and sends it through one MailSender. onCreate fills the sender's fields from the
 * extras and makes it report to mailHandler, which also gets the send-type check's reply. The send
 * button follows the way of sending the current user remembered: a stamp check before a paid send,
 * an unpaid send at once, or dialog 24 to choose. Each waiting step opens a managed progress
 * dialog, which hideDialog closes without failing when it was never shown. A connection error
 * event becomes message 3 on the same handler.
 */
package com.cyvaza.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.MatchHelper;
import com.cyvaza.activity.match.SendTypeRequest;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventListener;

import java.util.Arrays;
import java.util.List;

/**
 * Writes and sends a mail to to_id (extras to_id, nickname, src; from a reply also reply_msg_id,
 * reply_send_time and content). Dialogs: 2 the send-type check, 21 the stamp check, 22 sending,
 * 23 buying stamps, 24 the choice between paying a stamp and sending unpaid.
 */
public class MailSendActivity extends Activity implements AdapterView.OnItemClickListener, EventListener {
	protected UserStore userStore = AppServices.getInstance().getConfigManager();
	/** 0 ask, 1 pay a stamp, 2 send unpaid: what UserInfo.sendOption remembers. */
	protected int sendOption;
	protected MailSender mailSender = new MailSender();
	protected List quickReplies;
	/**
	 * True between onPause and onResume.
	 */
	protected boolean isPaused;
	protected View luckView;
	protected Logger logger = LoggerFactory.getLogger(MailSendActivity.class);
	protected Handler mailHandler;
	protected EditText contentEdit;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailsend);
		Bundle extras = getIntent().getExtras();
		mailHandler = new MailSendHandler(this);
		// Set before any request, so the sender's results reach this screen's handler.
		mailSender.handler = mailHandler;
		mailSender.toUid = extras.getString("to_id");
		mailSender.src = extras.getInt("src");
		mailSender.replyMsgId = extras.getString("reply_msg_id");
		mailSender.replySendTime = extras.getString("reply_send_time");
		((TextView) findViewById(R.id.mail_send_text_to)).setText(getString(R.string.mail_send_to) + extras.getString("nickname"));
		luckView = findViewById(R.id.mail_send_luck);
		contentEdit = (EditText) findViewById(R.id.mail_send_edit_content);
		// A reply with a phrase arrives with content set; without it the field stays empty.
		if (extras.getString("content") != null) {
			contentEdit.setText(extras.getString("content"));
		}
		findViewById(R.id.mail_send_btn_clear).setOnClickListener(new ClearClickListener(this));
		findViewById(R.id.mail_send_btn_send).setOnClickListener(new SendClickListener(this));
		quickReplies = Arrays.asList(getResources().getStringArray(R.array.mail_send_text_quick_content_array));
		ListView quickList = (ListView) findViewById(R.id.mail_send_quick_reply_list);
		// The same quickReplies list feeds the adapter and onItemClick, so a row's position picks
		// the phrase it was given.
		quickList.setAdapter(new QuickReplyAdapter(this, this, quickReplies));
		quickList.setOnItemClickListener(this);

		SendTypeRequest sendType = new SendTypeRequest();
		sendType.setToUid(mailSender.toUid);
		sendType.setHandler(mailHandler);
		// The waiting dialog opens before the request goes out, so the check runs with it showing.
		showDialog(2);
		sendType.sendRequest();
	}

	/** The send button: the remembered way of sending, or the choice (dialog 24). */
	protected void sendMail() {
		// A value of 0, or any value other than 1 and 2, falls to the choice in dialog 24.
		int remembered = userStore.getCurrentUser().sendOption;
		if (remembered == 1) {
			setSendMode(1);
			// A paid send starts with the stamp check under dialog 21, not with the text itself.
			showDialog(21);
			mailSender.send();
		} else if (remembered == 2) {
			showDialog(22);
			sendMail(false);
		} else {
			setSendMode(2);
			showDialog(24);
		}
	}

	/** Sends the text, paid with a stamp or not. */
	protected void sendMail(boolean paid) {
		// The text is read at send time, so edits made while a dialog was open are included.
		mailSender.content = contentEdit.getText().toString();
		// A paid send passes 1 to MailSender and an unpaid send passes 0.
		mailSender.sendMail(paid ? 1 : 0);
	}

	protected void setSendMode(int mode) {
		sendOption = mode;
	}

	/** The stamp check passed: the mail goes out paid. */
	protected void setSendComplete(boolean paid) {
		sendMail(paid);
	}

	protected void clear() {
		contentEdit.setText("");
	}

	protected void hideDialog(int id) {
		try {
			// Android's dismissDialog throws IllegalArgumentException for an id never shown with
			// showDialog; that case is only logged.
			dismissDialog(id);
		} catch (IllegalArgumentException e) {
			logger.debug("dialog " + id + " was not shown");
		}
	}

	/** The retcode of msg/dosend.php: 1 sent, else the reason, as the other senders show it. */
	protected void onSendResult(int code) {
		if (code == 1) {
			Toast.makeText(this, R.string.mail_send_success, Toast.LENGTH_LONG).show();
			finish();
		} else {
			MatchHelper.showSendResultToast(this, code);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			return progress(R.string.mail_send_checking);
		case 21:
			return progress(R.string.mail_send_checking_stamps);
		case 22:
			return progress(R.string.mail_send_sending);
		case 23:
			return new SmsPayDialog(this);
		case 24:
			// Managed dialogs are built once per id and reused by showDialog, so this checkbox
			// keeps its ticked state between showings. Both buttons get the same checkbox to read.
			CheckBox remember = new CheckBox(this);
			remember.setText(R.string.mail_send_option_remember);
			return new AlertDialog.Builder(this).setTitle(R.string.mail_send_option_title).setView(remember)
					.setPositiveButton(R.string.mail_send_option_pay, new SendNowListener(this, remember))
					.setNegativeButton(R.string.mail_send_option_free, new CheckSaveDialogListener(this, remember)).create();
		default:
			// Unknown ids fall to Activity's default, which returns null.
			return super.onCreateDialog(id);
		}
	}

	private Dialog progress(int text) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(text));
		return dialog;
	}

	/** A quick phrase goes into the text. */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// EditText.append adds the phrase at the end of the text, not at the cursor.
		contentEdit.append((CharSequence) quickReplies.get(position));
	}

	/** The connection failed: the waiting dialogs close. */
	public void onEvent(Object source, String eventName) {
		// Posted to mailHandler so the reaction runs on that handler's thread.
		mailHandler.sendEmptyMessage(3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Registered on resume and removed on pause, so only a screen in front reacts to
		// connection errors.
		AppServices.getInstance().getEventBus().addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		AppServices.getInstance().getEventBus().removeListener(this, "com.cyvaza.http.ConnectionError");
	}
}
