/*
 * Dialog button handler for the mail send screen: if the checkbox is ticked it stores the
 * activity's send option on the current user, then shows dialog 22 and calls sendMail with false.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckSaveDialogListener implements DialogInterface.OnClickListener {
    final MailSendActivity activity;
    final CheckBox checkBox;

    CheckSaveDialogListener(MailSendActivity activity, CheckBox checkBox) {
        super();
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.checkBox.isChecked()) {
            activity.userStore.getCurrentUser().sendOption=  activity.sendOption;
            // The same user object is handed back to the store so that the changed sendOption
            // reaches it.
            activity.userStore.setCurrentUser(activity.userStore.getCurrentUser());
        }
        activity.showDialog(22);
        activity.sendMail(false);
    }
}
