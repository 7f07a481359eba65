/*
 * Dialog button handler that starts the Login activity from SearchPeople, whatever the button
 * index, and does not wait for a result.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvaza.activity.Login;

class LoginOpenListener implements DialogInterface.OnClickListener {
   final SearchPeople people;

   LoginOpenListener(SearchPeople people) {
      this.people = people;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.people, Login.class);
      this.people.startActivity(intent);
   }
}
