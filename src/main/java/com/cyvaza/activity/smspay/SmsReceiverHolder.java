package com.cyvaza.activity.smspay;

/**
 * 接收器单实例保证
 */
public class SmsReceiverHolder {

    private static SmsReceiverHolder instance = new SmsReceiverHolder();

    private SmsReceiveReceiver receiver;

    private SmsReceiverHolder() {
        receiver = new SmsReceiveReceiver();
    }

    public static SmsReceiverHolder getInstance() {
        return instance;
    }

    public SmsReceiveReceiver getReceiver() {
        return receiver;
    }

}
