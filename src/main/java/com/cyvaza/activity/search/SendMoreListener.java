/*
 * Dialog button handler that sends one message request to the top-selected users. It replaces
 * selectedIds with those ids and builds a form-style parameter string. It then shows progress
 * dialog 0, stores the router's request id in requestId and records the ids with statsLogger.
 */
package com.cyvaza.activity.search;

import android.content.DialogInterface;

import com.cyvaza.service.AppServices;

import java.util.Iterator;
import java.util.Set;

class SendMoreListener implements DialogInterface.OnClickListener {
   final SearchPeople people;

   SendMoreListener(SearchPeople people) {
      this.people = people;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      Set uids = this.people.getTopSelectedUids();
      this.people.selectedIds.clear();
      this.people.selectedIds.addAll(uids);
      StringBuilder param = new StringBuilder();
      param.append("from=").append(
            AppServices.getInstance().getConfigManager().getCurrentUser().userId);
      param.append("&to={");
      int i = 0;
      Iterator iterator = uids.iterator();

      while (iterator.hasNext()) {
         Long id = (Long) iterator.next();
         if (i > 0) {
            param.append(",");
         }

         // Each id is keyed by its position in the iteration. For example, ids 11 and 42 give
         // to={0:'11',1:'42'}, and an empty set gives to={}.
         param.append(i).append(":'").append(id).append("'");
         ++i;
      }

      param.append("}&clientid=").append(
            AppServices.getInstance().getStringLookup().getValue("clientID"))
            .append("&src=2");
      // SearchHandler closes dialog 0 on message 100, 101 or 102.
      this.people.showDialog(0);
      this.people.requestId = AppServices.getInstance().getMessageRouter()
            .parseText(this.people, new String[] { "msg/dosend_more.php?",
                  param.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
      this.people.statsLogger.recordSent(uids);
   }
}
