/*
 * Dialog button handler that sets send mode 1, shows dialog 21 and starts the activity's mail
 * sender. If the checkbox is ticked, it then stores the activity's send option on the current
 * user.
 */
package com.cyvaza.activity.mail;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SendNowListener implements DialogInterface.OnClickListener {
    final MailSendActivity activity;
    final CheckBox checkBox;

    SendNowListener(MailSendActivity activity, CheckBox checkBox) {
        super();
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setSendMode(1);
        activity.showDialog(21);
        activity.mailSender.send();
        // Unlike CheckSaveDialogListener, this saves the option only after sending has started.
        if (this.checkBox.isChecked()) {
            activity.userStore.getCurrentUser().sendOption=  activity.sendOption;
            activity.userStore.setCurrentUser(activity.userStore.getCurrentUser());
        }
    }
}
