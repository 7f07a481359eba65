/*
 * Dialog button handler that closes the mail send activity whichever button was pressed, with no
 * further action.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener  {
    final MailSendActivity activity;

    FinishOnClickListener(MailSendActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
