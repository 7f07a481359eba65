/*
 * Dialog button handler that saves the check box, inverted, as the current user's notifyThisLogin:
 * a ticked box gives "false" and an unticked one "true". It sets isFirstLaunch to "true", writes
 * the user back and then calls checkAndSendLuck on SearchPeople.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyvaza.service.config.UserInfo;

class ToggleLuckStatusListener implements DialogInterface.OnClickListener {
   final SearchPeople people;
   final CheckBox checkBox;

   ToggleLuckStatusListener(SearchPeople people, CheckBox checkBox) {
      this.people = people;
      this.checkBox = checkBox;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      UserInfo info = this.people.userManager.getCurrentUser();
      if(this.checkBox.isChecked()) {
         info.notifyThisLogin = "false";
      } else {
         info.notifyThisLogin = "true";
      }

      info.isFirstLaunch = "true";
      this.people.userManager.setCurrentUser(info);
      this.people.checkAndSendLuck();
   }
}
