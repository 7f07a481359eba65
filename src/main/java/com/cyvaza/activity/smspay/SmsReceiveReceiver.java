package com.cyvaza.activity.smspay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;

/**
 * 短信接收器
 *
 */

public class SmsReceiveReceiver extends BroadcastReceiver {

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    protected SmsHelper smsHelper = new SmsHelper();

    protected Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        handler = new ReceiverHandler(this, context);
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // 接收到新的短信
            Bundle bundle = intent.getExtras();
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            for (SmsMessage msg : msgs) {
                // 短信源
                StringBuffer src = new StringBuffer();
                src.append("sender:").append(msg.getDisplayOriginatingAddress());
                src.append(",content:").append(msg.getDisplayMessageBody());
                String body = msg.getDisplayMessageBody().trim();
                if (smsHelper.matchPaySms(context, body)) {
                    // 接收到支付短信，2秒后交给handler处理
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            }
        }
    }
}
