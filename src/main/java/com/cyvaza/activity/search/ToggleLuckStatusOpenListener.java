/*
 * Dialog button handler that saves the check box, inverted, as notifyThisLogin, as
 * ToggleLuckStatusListener does: ticked gives "false" and unticked "true". Unlike that class, it
 * sets isFirstLaunch to "false" and writes the user back. It then opens LuckSettingsActivity
 * rather than calling checkAndSendLuck.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.cyvaza.activity.more.LuckSettingsActivity;
import com.cyvaza.service.config.UserInfo;

class ToggleLuckStatusOpenListener implements DialogInterface.OnClickListener {
   final SearchPeople people;
   final CheckBox checkBox;

   ToggleLuckStatusOpenListener(SearchPeople people, CheckBox checkBox) {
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

      info.isFirstLaunch = "false";
      this.people.userManager.setCurrentUser(info);
      Intent intent = new Intent(this.people.context, LuckSettingsActivity.class);
      this.people.startActivity(intent);
   }
}
