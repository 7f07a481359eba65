package com.cyvaza.activity.smspay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

class PayResultHandler extends Handler {

    final PayActivity activity;

    PayResultHandler(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                try {
                    String res = (String) msg.obj;
                    JSONObject json = new JSONObject(res);
                    if (json.has("retcode")) {
                        if (json.getInt("retcode") == 1) {
                            Toast.makeText(activity.context, R.string.sms_pay_success, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(activity.context, R.string.sms_pay_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity.context, R.string.sms_pay_failed, Toast.LENGTH_LONG).show();
                    activity.logger.error("code res parse error:", e);
                }
                break;
        }
    }
}
