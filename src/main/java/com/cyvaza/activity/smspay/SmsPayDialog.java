/*
 * Shows a dialog for paying by SMS: onStart matches the network operator name to an operator type,
 * loadSmsInfo reuses or requests that operator's stamp packages, and parseSmsInfo turns them into
 * radio options. onResponse reads the reply fully and posts it to SmsPayHandler, which caches it
 * per operator in static fields and calls parseSmsInfo on the dialog's thread. Checking an option
 * stores the message and number that sendSms later sends. Connection errors arrive through the
 * event bus, which the dialog listens to only while attached to a window.
 */
package com.cyvaza.activity.smspay;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmsPayDialog extends AlertDialog implements EventListener, ResponseListener{

	protected Context context;
	protected ProgressDialog progressDialog;
	protected TelephonyManager telephonyManager;
	protected RadioGroup payTypeGroup;
	protected Button sendButton, buyMemberButton, moreServiceButton;
	protected ResultHandler requestManager;
	protected String priceFormat, sendMessage, sendMobile;
	protected Spinner operatorSpinner;
	protected String[] operatorNames, sendMessages, sendMobiles;
	protected Logger logger;
	/**
	 * operatorType and detectedOperatorType use 1, 2 and 3 for the three operators and 0 when none
	 * was detected; stampCount holds the count of the checked option.
	 */
	protected int stampCount, operatorType, detectedOperatorType, stampCounts[];
	/**
	 * Token the router returns for the running request; onResponse drops replies from any other
	 * sender.
	 */
	protected Object pendingRequest;
	protected EventBus connectionNotifier;
	protected Handler messageHandler;
	protected TextView totalPayView;
	/**
	 * Only dataLoaded is initialised here. SmsPayHandler sets loadFailed on a connection error or
	 * an unreadable reply (message 0) and clears it on a reply (message 1).
	 */
	boolean loadFailed, dataLoaded = false;
	/**
	 * Raw replies cached per operator by SmsPayHandler; they are static, so every dialog in the
	 * process reuses them and loadSmsInfo skips the request.
	 */
	protected static String mobileSmsInfo, telecomSmsInfo, unicomSmsInfo;


	/**
	 * SmsPayHandler is created here, so it binds to this thread's Looper, and the thread must have
	 * one. Views are looked up only in onCreate and listeners set in onStart.
	 */
	public SmsPayDialog(Context context) {
		super(context);
		this.requestManager = AppServices.getInstance().getMessageRouter();
		this.logger = LoggerFactory.getLogger(getClass());
		this.connectionNotifier = AppServices.getInstance().getEventBus();
		this.messageHandler = new SmsPayHandler(this);
		this.context = context;
	}

	/**
	 * Uses the cached reply for types 1 to 3 when present. Otherwise, type 0 included, it shows a
	 * cancelable progress dialog and requests with operator=type, keeping the token for
	 * onResponse; for example, type 2 with no cache sends operator=2.
	 */
	void loadSmsInfo(int type){
		if (type == 1 && mobileSmsInfo != null) {
			parseSmsInfo(mobileSmsInfo);
		}else if (type == 2 && unicomSmsInfo != null) {
			parseSmsInfo(unicomSmsInfo);
		}else if (type == 3 && telecomSmsInfo != null) {
			parseSmsInfo(telecomSmsInfo);
		}else {
			progressDialog = ProgressDialog.show(context, "", context.getString(R.string.geting_sms_info));
			progressDialog.setCancelable(true);
			StringBuffer parameters = new StringBuffer();
			parameters.append("operator=").append(type).toString();
			pendingRequest = requestManager.parseText(this, new String[] { "uic/get_sendmsgall.php?", parameters.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");

		}
	}

	/**
	 * 发送短信
	 *
	 * @param number
	 * @param message
	 */
	void sendSms(String number, String message) {
		logger.debug("send sms!" + number + "," + message);
		// 获取短信管理器
		android.telephony.SmsManager smsManager = android.telephony.SmsManager.getDefault();
		// 创建发送后的pi
		Intent sentIntent = new Intent("com.cyvaza.mail.other.SmsPay.SENT_SMS_ACTION");
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		// 对方接收后返回的状态
		Intent deliverIntent = new Intent("DELIVERED_SMS_ACTION");
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		// 拆分短信内容（手机短信长度限制）
		ArrayList<String> divideContents = smsManager.divideMessage(message);
		ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliverPIList = new ArrayList<PendingIntent>();
		for (int i = 0; i < divideContents.size(); i++) {
			sentPIList.add(null);
			deliverPIList.add(null);
		}
		// The lists first hold one null per part; inserting at index n-1 puts the intent before
		// the last null, so 3 parts give null, null, sentPI, null and the report is tied to the
		// final part.
		sentPIList.add(divideContents.size() - 1, sentPI);
		deliverPIList.add(divideContents.size() - 1, deliverPI);
		// 发送短信
		smsManager.sendMultipartTextMessage(number, null, divideContents, sentPIList, deliverPIList);
		logger.debug("send sms success!");
	}

	/**
	 * Adds one radio per stamp count in array order, so a child's index equals its index into
	 * sendMessages and sendMobiles, then appends the member option last. RadioGroup gives these
	 * buttons generated ids, which StampCheckedListener maps back to indexes.
	 */
	private void showStamps(final int[] stamps){
		int stampSize = stamps.length;
		String stampNumFormat = context.getString(R.string.sms_pay_stamp_num);
		payTypeGroup.removeAllViews();
		for (int i = 0; i < stampSize; i++) {
			RadioButton rb = new RadioButton(context);
			rb.setButtonDrawable(R.drawable.btn_radio_selector);
			rb.setText(String.format(stampNumFormat, stamps[i]));
			rb.setTextColor(context.getResources().getColor(android.R.color.black));
			payTypeGroup.addView(rb);
		}
		RadioButton rb = new RadioButton(context);
		rb.setButtonDrawable(R.drawable.btn_radio_selector);
		rb.setText(R.string.buy_diamond_member);
		rb.setTextColor(context.getResources().getColor(android.R.color.black));
		payTypeGroup.addView(rb);
		// Set before the click below so the preselection already fills sendMessage, sendMobile and
		// the price.
		payTypeGroup.setOnCheckedChangeListener(new StampCheckedListener(this, stamps));
		// Preselects the last stamp option, the child just before the member option; with 3 counts
		// that is child 2.
		payTypeGroup.getChildAt(stampSize - 1).performClick();
	}

	@Override
	public void onResponse(Object sender, InputStream inputStream) {
		// Only the reply to the current request is handled; its lines are joined without line
		// breaks.
		if (sender.equals(pendingRequest)) {
			requestManager.setResult(sender);
			StringBuilder response = new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			try {
				while ((line = in.readLine()) != null)
					response.append(line);
				//post message
				Message message = new Message();
				// Posted through messageHandler so parsing and view updates run on the thread that
				// created the dialog. A connection error (onEvent) or an unreadable reply (below)
				// posts what 0.
				message.what = 1;
				message.obj = response.toString();
				messageHandler.sendMessage(message);
			}catch (Exception e) {
				logger.error("send sms info error:", e);
				messageHandler.sendEmptyMessage(0);
			}
		}

	}

	/**
	 * Any connection error on the bus, not only one for this request, posts what 0, so
	 * SmsPayHandler sets loadFailed and closes the dialog if a progress dialog was ever shown.
	 */
	@Override
	public void onEvent(Object sender, String action) {
		if (action.equals("com.cyvaza.http.ConnectionError")) {
			messageHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs for fresh and cached replies alike. Only an object with retcode 1 and a msg array of
	 * items with send_msg, send_mobile and num sets dataLoaded; any other reply, empty text or
	 * parse error leaves it unchanged.
	 */
	public void parseSmsInfo(String result){
		if (progressDialog != null) progressDialog.dismiss();
		logger.debug("sms info:" + result);
		if (result!=null && !result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("retcode") && 1 == jsonObject.getInt("retcode")) {
					JSONArray smsInfos = jsonObject.getJSONArray("msg");
					int smsInfoSize = smsInfos.length();
					String[] messages = new String[smsInfoSize];
					String[] mobiles = new String[smsInfoSize];
					int[] counts = new int[smsInfoSize];
					for (int i = 0; i < smsInfoSize; i++) {
						JSONObject smsInfo = smsInfos.getJSONObject(i);
						//短信内容
						messages[i] = smsInfo.getString("send_msg");
						//发送的接收号
						mobiles[i] = smsInfo.getString("send_mobile");
						//券的个数
						counts[i] = smsInfo.getInt("num");
					}
					// An empty msg array keeps the arrays of an earlier load; with none yet,
					// showStamps gets null and throws, and the catch below logs it with dataLoaded
					// unchanged.
					if (smsInfoSize > 0) {
						sendMessages = messages;
						sendMobiles = mobiles;
						stampCounts = counts;
					}
					showStamps(stampCounts);
					dataLoaded = true;
				}
			}catch (Exception e) {
				logger.error("sms info result parse json error:", e);
			}
		}
	}


	/**
	 * Connection errors are received only while attached; onDetachedFromWindow removes this same
	 * registration.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		connectionNotifier.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	/**
	 * Builds operatorNames in the order that OperatorSelectListener and onStart rely on: spinner
	 * rows 0, 1 and 2 for types 1, 2 and 3. The price label shows format(priceFormat, 0) until an
	 * option is checked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_pay_dialog);
		//创建operator数组
		operatorNames = new String[]{
				context.getString(R.string.sms_pay_operator_china_mobile),
				context.getString(R.string.sms_pay_label_unicom),
				context.getString(R.string.sms_pay_label_telecom)
		};
		//初始化operator spinner
		operatorSpinner = (Spinner)findViewById(R.id.rg_sms_pay_operator);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				getContext(), android.R.layout.simple_spinner_item, operatorNames);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorSpinner.setAdapter(spinnerAdapter);
		//初始化paytype组，发送
		payTypeGroup = (RadioGroup)findViewById(R.id.rg_sms_pay_types);
		totalPayView = (TextView)findViewById(R.id.sms_pay_total_pay);
		sendButton = (Button)findViewById(R.id.btn_sms_pay_send);
		buyMemberButton = (Button)findViewById(R.id.btn_buy_diamond_member);
		moreServiceButton = (Button)findViewById(R.id.btn_sms_pay_more_service);
		//获取telephony manager
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		priceFormat = context.getString(R.string.sms_pay_price);
		totalPayView.setText(String.format(priceFormat, 0));

		if (!StreamUtils.isAvailable(context)) {
		}
	}

	/**
	 * Hands the pending token to the router's setResult, as onResponse does on a reply, and stops
	 * listening for connection errors.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.requestManager.setResult(pendingRequest);
		connectionNotifier.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	/**
	 * Runs each time the dialog is shown: compares the trimmed network operator name with the
	 * resource names, two of which give type 2, then selects the matching row and loads its info.
	 * An unknown name gives type 0, a prompt toast and no load.
	 */
	@Override
	public void onStart() {
		super.onStart();
		//获取运营商名称
		String operatorName = telephonyManager.getNetworkOperatorName().trim();
		logger.debug("operator Name:" + operatorName);
		if (operatorName.equals(context.getString(R.string.sms_pay_operator_china_mobile))) {
			operatorType = 1;
			operatorSpinner.setSelection(0, true);
			loadSmsInfo(operatorType);
		}else if (operatorName.equals(context.getString(R.string.sms_pay_operator_china_unicom))
				|| operatorName.equals(context.getString(R.string.sms_pay_operator_china_unicom2))) {
			operatorType = 2;
			operatorSpinner.setSelection(1, true);
			loadSmsInfo(operatorType);
		}else if (operatorName.equals(context.getString(R.string.sms_pay_operator_china_telecom))) {
			operatorType = 3;
			operatorSpinner.setSelection(2, true);
			loadSmsInfo(operatorType);
		}else {
			operatorType = 0;
			//请选择运营商
			Toast.makeText(context, R.string.sms_pay_operator_select, Toast.LENGTH_LONG).show();
			operatorSpinner.setEnabled(true);
		}
		// Kept so OperatorSelectListener can warn when the user picks a different operator.
		detectedOperatorType = operatorType;
		sendButton.setOnClickListener(new SendClickListener(this));
		buyMemberButton.setOnClickListener(new ServiceClickListener(this));
		moreServiceButton.setOnClickListener(new ServiceCenterClickListener(this));
		operatorSpinner.setOnItemSelectedListener(new OperatorSelectListener(this));
	}

}
