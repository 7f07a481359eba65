/*
 * Screen for validating a mobile number with a code. Server replies arrive in onResponse, which
 * reads the whole body and turns its retcode into a message for ValidMobileHandler, sending 0 when
 * the reply can't be parsed. Connection-error events from the event bus also send 0, but only
 * between onStart and onStop, while the listener is registered. Both buttons share one
 * ValidMobileClickListener.
 */
package com.cyvaza.activity.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册验证：手机号码和验证
 */
public class ValidMobile extends Activity implements EventListener,
		ResponseListener {
	protected boolean loading = false;

	protected Context context;
	protected Logger log = LoggerFactory.getLogger(ValidMobile.class);
	protected ResultHandler requestSender = AppServices.getInstance()
			.getMessageRouter();
	protected ValidMobile self = this;
	protected EventBus connectionRegistry = AppServices.getInstance()
			.getEventBus();
	protected Button nextButton;
	protected Button validateButton;
	protected EditText mobileInput;
	protected EditText validCodeInput;
	protected ProgressDialog progressDialog;
	/**
	 * It is created with the activity, so its messages run on the thread that built the activity.
	 */
	protected Handler handler = new ValidMobileHandler(this);
	View.OnClickListener clickListener = new ValidMobileClickListener(this);

	@Override
	public void onResponse(Object code, InputStream in) throws IOException {
		// The dialog is dismissed before the body is read, so progressDialog must already exist
		// whenever a response arrives.
		progressDialog.dismiss();
		String gREQUEST = "";

		try {
			ByteArrayOutputStream gStream = new ByteArrayOutputStream();
			byte[] gBUFFER = new byte[1024];
			int gCOUNT;
			// Reads in 1024-byte chunks until read returns -1. An IOException while reading leaves
			// this method with the dialog already closed and no message sent.
			while ((gCOUNT = in.read(gBUFFER)) > 0) {
				gStream.write(gBUFFER, 0, gCOUNT);
			}
			gBUFFER = gStream.toByteArray();

			// Decodes with the platform default charset.
			gREQUEST = new String(gBUFFER);
			JSONObject gROOT = new JSONObject(gREQUEST);
			// retcode becomes message.what. A missing retcode throws JSONException, which is
			// logged and reported with what 0, as for a connection error.
			int retcode = gROOT.getInt("retcode");
			Message gMessage = handler.obtainMessage();
			gMessage.what = retcode;
			handler.sendMessage(gMessage);
		} catch (JSONException gErrors) {
			log.warn("split json in ValidMobile has error : " + gErrors);
			handler.sendEmptyMessage(0);
		}
	}

	/*
	 * Called for the events this activity is registered for.
	 */
	@Override
	public void onEvent(Object previous, String name) {
		// Only work with the connection error.
		if (name.equals("com.cyvaza.http.ConnectionError")) {
			// This is sent as 0, the same what as a parse failure, so the handler treats both
			// alike.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_validation);
		// context is set here rather than at construction, so it is null until onCreate runs.
		context = this;
		mobileInput = (EditText) findViewById(R.id.et_register_mobile);
		validCodeInput = (EditText) findViewById(R.id.et_register_valid_code);

		nextButton = (Button) findViewById(R.id.btn_register_next);
		nextButton.setOnClickListener(clickListener);

		validateButton = (Button) findViewById(R.id.btn_register_validate);
		validateButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connection Error Registration
		connectionRegistry.addListener(this,
				"com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		connectionRegistry.removeListener(this,
				"com.cyvaza.http.ConnectionError");
	}
}
