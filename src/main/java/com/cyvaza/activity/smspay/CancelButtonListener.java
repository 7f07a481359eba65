package com.cyvaza.activity.smspay;

import android.view.View;

class CancelButtonListener implements android.view.View.OnClickListener {

    final PayActivity activity;

    CancelButtonListener(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
