/*
 * Receives SquareActivity messages on its thread; message 4, posted on a connection error, is
 * matched but triggers no action.
 */
package com.cyvaza.activity.square;

import android.os.Handler;
import android.os.Message;

class SquareHandler extends Handler {

    final SquareActivity activity;

    SquareHandler(SquareActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:// no internet
                break;
        }
    }
}
