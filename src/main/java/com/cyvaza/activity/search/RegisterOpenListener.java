/*
 * Dialog button handler that starts the RegisterType activity from SearchPeople, whatever the
 * button index, and does not wait for a result.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.register.RegisterType;

class RegisterOpenListener implements DialogInterface.OnClickListener {
   final SearchPeople people;

   RegisterOpenListener(SearchPeople people) {
      this.people = people;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.people, RegisterType.class);
      this.people.startActivity(intent);
   }
}
