package com.cyvaza.activity.mail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.activity.match.StampNumRequest;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the mail written on MailSendActivity. send() is the stamp check before a paid mail
 * (mobile/stampnum.php, its raw reply is what 10 on the handler); sendMail posts msg/dosend.php and
 * hands its retcode to the handler as what 5 (int "rtnData"), or what 4 when the reply is unreadable.
 */
class MailSender implements ResponseListener {
	protected ResultHandler requestManager = AppServices.getInstance().getMessageRouter();
	protected Logger logger = LoggerFactory.getLogger(MailSender.class);
	protected Handler handler;
	protected Object requestId;
	protected String toUid;
	protected int src;
	protected String content;
	/** The mail this one answers, and its send time (seconds); null for a new mail. */
	protected String replyMsgId;
	protected String replySendTime;

	void send() {
		StampNumRequest request = new StampNumRequest();
		request.setHandler(handler);
		request.requestStampNum();
	}

	void sendMail(int selfPay) {
		StringBuilder params = new StringBuilder();
		params.append("from=").append(AppServices.getInstance().getConfigManager().getCurrentUser().userId);
		params.append("&to=").append(toUid);
		params.append("&subject=NO_SUBJECT");
		try {
			params.append("&content=").append(URLEncoder.encode(content, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			logger.error("has UnsupportedEncodingException ", e);
		}
		params.append("&reply_msg_id=").append(replyMsgId == null ? "" : replyMsgId);
		params.append("&withtype=0");
		params.append("&reply_send_time=").append(replySendTime == null ? System.currentTimeMillis() / 1000 : replySendTime);
		params.append("&src=").append(src);
		params.append("&selfpay=").append(selfPay);
		params.append("&clientid=").append(AppServices.getInstance().getStringLookup().getValue("clientID"));
		requestId = requestManager.parseText(this, new String[] { "msg/dosend.php?", params.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	@Override
	public void onResponse(Object request, InputStream is) throws IOException {
		if (!request.equals(requestId)) {
			return;
		}
		requestManager.setResult(request);
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		for (String line; (line = reader.readLine()) != null;) {
			sb.append(line);
		}
		try {
			Message msg = handler.obtainMessage(5);
			Bundle bundle = new Bundle();
			bundle.putInt("rtnData", new JSONObject(sb.toString()).getInt("retcode"));
			msg.setData(bundle);
			handler.sendMessage(msg);
		} catch (JSONException e) {
			logger.error("send mail result parse error:" + sb, e);
			handler.sendEmptyMessage(4);
		}
	}
}
