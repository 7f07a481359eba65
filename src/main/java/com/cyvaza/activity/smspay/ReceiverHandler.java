/*
 * Handles any message, ignoring its content, by chaining three calls on the receiver's smsHelper:
 * markLatestSmsRead, saveSmsId and showPayNotification with the helper's channel and code.
 */
package com.cyvaza.activity.smspay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

class ReceiverHandler extends Handler {
	
	final SmsReceiveReceiver receiver;
    final Context context;
    
    ReceiverHandler(SmsReceiveReceiver receiver, Context context) {   
    	this.receiver = receiver;
    	this.context = context;
    }
    
    public void handleMessage(Message msg) {   
    	// The id returned here feeds both following calls, so this call must run first.
    	int receivedSmsId = receiver.smsHelper.markLatestSmsRead(context);
		receiver.smsHelper.saveSmsId(context, receivedSmsId);
		receiver.smsHelper.showPayNotification(context, receivedSmsId, 
				receiver.smsHelper.getChannel(), receiver.smsHelper.getCode());
    }   
    
}
