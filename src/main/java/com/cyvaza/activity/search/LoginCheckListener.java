/*
 * Click handler that shows dialog 1 on SearchPeople only when isNotLoggedIn returns false;
 * otherwise the click does nothing.
 */
package com.cyvaza.activity.search;

import android.view.View;

class LoginCheckListener implements android.view.View.OnClickListener {
   final SearchPeople people;

   LoginCheckListener(SearchPeople people) {
      this.people = people;
   }

   @Override
   public void onClick(View v) {
      if (!this.people.isNotLoggedIn()) {
         this.people.showDialog(1);
      }

   }
}
