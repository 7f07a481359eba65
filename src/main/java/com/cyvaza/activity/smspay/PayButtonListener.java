package com.cyvaza.activity.smspay;

import android.view.View;

class PayButtonListener implements android.view.View.OnClickListener {

    final PayActivity activity;

    final String code;

    PayButtonListener(PayActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        StringBuffer param = new StringBuffer();
        param.append("uid=").append(activity.userInfo.userId);
        param.append("&code=").append(code);
        activity.requestId = activity.requestManager.parseText(activity, new String[] { "mobile/mobilemsg.php?", param.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
        activity.finish();
    }

}
