/*
 * Click handler that opens SearchConditionTab from the SearchPeople activity with
 * startActivityForResult and request code 0, so the result returns to that activity.
 */
package com.cyvaza.activity.search;

import android.content.Intent;
import android.view.View;

class ConditionOpenListener implements android.view.View.OnClickListener {
   final SearchPeople people;

   ConditionOpenListener(SearchPeople people) {
      this.people = people;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent();
      intent.setClass(this.people, SearchConditionTab.class);
      this.people.startActivityForResult(intent, 0);
   }
}
