/*
 * Dialog button handler that closes dialog 2, shows dialog 5 and calls requestStampNum on
 * luckStatus; dialog 5 is the one SearchHandler closes on message 10. When the check box is
 * ticked, the current user's stampNotifyDate is set to today and saved back through userManager.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SaveSettingsListener implements DialogInterface.OnClickListener {
   final SearchPeople people;
   final CheckBox checkBox;

   SaveSettingsListener(SearchPeople people, CheckBox checkBox) {
      this.people = people;
      this.checkBox = checkBox;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      this.people.dismissDialogSafe(2);
      this.people.showDialog(5);
      this.people.luckStatus.requestStampNum();
      if(this.checkBox.isChecked()) {
         this.people.userManager.getCurrentUser().stampNotifyDate = this.people.today;
         this.people.userManager.setCurrentUser(this.people.userManager.getCurrentUser());
      }

   }
}
