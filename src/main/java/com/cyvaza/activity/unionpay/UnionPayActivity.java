/*
 * Takes a stamp count, requests a payment order for it and hands the reply to the payment plugin.
 * StampNumWatcher and requestPayOrder share stampCount; UnionPayClickListener calls
 * requestPayOrder, whose reply arrives in onResponse and is posted as message 501 to
 * PayResultHandler. Connection-error events, registered for in onResume and dropped in onDestroy,
 * post 500 so that handler closes the progress dialog.
 */
package com.cyvaza.activity.unionpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.Splash;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 银联支付
 *
 */
public class UnionPayActivity extends Activity implements EventListener, ResponseListener {

	/** logger */
	protected Logger logger;

	/** 消息路由 */
	protected ResultHandler requestService;

	/** 事件总线 */
	protected EventBus eventRegistry;

	/** 用户设置 */
	protected UserStore configProvider;

	/** 用户信息 */
	protected UserInfo userInfo;

	/** 请求标识 */
	private Object requestHandle;

	/** 印花数量输入框 */
	EditText stampNumInput;

	/** 提示信息显示标签 */
	TextView hintView;

	/** 银联卡类型 */
	TextView cardTypeView;

	/** 订单提交按钮 */
	Button submitButton;

	/**
	 * Set to this activity in onCreate; used for toasts and the progress dialog.
	 */
	Context context;

	/** 进度条 */
	ProgressDialog progressDialog;

	/** 印花数量 */
	int stampCount = 1;

	/** 点击动作监听器 */
	protected View.OnClickListener clickListener = new UnionPayClickListener(this);

	/** 处理订单请求结果 */
	protected Handler resultHandler = new PayResultHandler(this);

	/**
	 * Services come from the AppServices singleton when the object is built, before onCreate;
	 * userInfo is read once here and its userId goes into each order request.
	 */
	public UnionPayActivity() {
		this.logger = LoggerFactory.getLogger(UnionPayActivity.class);
		this.requestService = AppServices.getInstance().getMessageRouter();
		this.eventRegistry = AppServices.getInstance().getEventBus();
		this.configProvider = AppServices.getInstance().getConfigManager();
		this.userInfo = this.configProvider.getCurrentUser();
	}

	/**
	 * 获取支付订单
	 */
	protected void requestPayOrder() {
		try {

			// Non-integer text leaves stampCount at its last value, from StampNumWatcher or the
			// initial 1.
			stampCount = Integer.parseInt(stampNumInput.getText().toString());

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// A count of zero or less only shows a toast; no request is sent.
		if (stampCount > 0) {
			progressDialog = ProgressDialog
					.show(context, getString(R.string.pay_get_order_info_title),
							getString(R.string.pay_get_order_info_msg));

			// Form-style parameters; amount is twice the count, e.g. 3 stamps send amount=6.
			String params = new StringBuffer()
					.append("user_id=").append(this.userInfo.userId)
					.append("&amount=").append(stampCount * 2)
					.append("&source_id=1")

					.toString();

			// the order address is a setting (common.xml)
			final String URL = AppServices.getInstance().getStringLookup().getValue("unionPayOrderUrl");

			// The router answers through onResponse on this activity.
			requestHandle = this.requestService.parseText(this, new String[] { URL, params }, "REQUEST_TYPE_DIRECT", null);

		} else {
			Toast.makeText(context, R.string.pay_stamp_num_out_min_limited, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResponse(Object handle, InputStream stream) throws IOException {
		// The handle goes back to the router before the body is read with the default charset.
		this.requestService.setResult(handle);
		String result = new String(StreamUtils.readBytes(stream));

		Message msg = new Message();
		msg.what = 501;
		msg.obj = result;
		// Handling runs on the looper thread resultHandler was bound to when the activity was
		// built.
		resultHandler.sendMessage(msg);
	}

	@Override
	public void onEvent(Object sender, String event) {
		// Any event posts 500, which PayResultHandler uses only to close the progress dialog.
		resultHandler.sendEmptyMessage(500);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);

		final String HINT = getString(R.string.pay_hint);

		context = this;
		stampNumInput = (EditText)this.findViewById(R.id.et_pay_stamp_num);
		hintView = (TextView)this.findViewById(R.id.tv_pay_hint);
		// The hint starts with the initial count 1 and twice it, 2.
		hintView.setText(String.format(HINT, stampCount, stampCount * 2));

		submitButton = (Button)findViewById(R.id.btn_pay_submit);
		stampNumInput.addTextChangedListener(new StampNumWatcher(this, HINT));
		submitButton.setOnClickListener(clickListener);

		cardTypeView = (TextView)findViewById(R.id.supported_card_type);
		cardTypeView.setOnClickListener(clickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventRegistry.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	public void onResume() {
		super.onResume();
		// 检查初始化是否有错
		if (!AppServices.getInstance().isInitialized()) {
			// Services are not initialized: Splash is started in a cleared task and this activity
			// finishes before registering for events.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Splash.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		eventRegistry.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
