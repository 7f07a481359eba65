/*
 * Dialog button handler that, when its check box is ticked, sets the current user's
 * stampNotifyDate to the activity's today value and writes the user back through userManager. In
 * every case it then calls sendMatchMessage(0).
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.widget.CheckBox;

class SaveAndSearchListener implements DialogInterface.OnClickListener {
   final SearchPeople people;
   final CheckBox checkBox;

   SaveAndSearchListener(SearchPeople people, CheckBox checkBox) {
      this.people = people;
      this.checkBox = checkBox;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      if(this.checkBox.isChecked()) {
         this.people.userManager.getCurrentUser().stampNotifyDate = this.people.today;
         this.people.userManager.setCurrentUser(this.people.userManager.getCurrentUser());
      }

      this.people.sendMatchMessage(0);
   }
}
