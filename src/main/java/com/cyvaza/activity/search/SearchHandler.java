/*
 * Handler that turns messages posted to SearchPeople into dialog, toast and list changes, and
 * drops every message once the activity's destroyed flag is set. Messages 9 and 10 carry JSON
 * strings that choose between showing a dialog and calling sendMatchMessage. Messages 100 and 101
 * report a send result, and 102 closes dialogs 3, 5, 0 and 1.
 */
package com.cyvaza.activity.search;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.MatchHelper;

import org.json.JSONException;
import org.json.JSONObject;

class SearchHandler extends Handler {
   final SearchPeople people;

   SearchHandler(SearchPeople people) {
      super();
      this.people = people;
   }

   @Override
   public void handleMessage(Message msg) {
      if(!this.people.destroyed) {
         JSONObject json;
         String jsonStr;
         int uid;
         SearchTab searchTab;
         switch(msg.what) {
         // A reply with retcode 0 shows dialog 2, and any other retcode sends match message 0; a
         // reply without retcode only closes dialog 3. A string that does not parse is logged and
         // nothing more happens.
         case 9:
            this.people.dismissDialogSafe(3);

            try {
               jsonStr = (String)msg.obj;
               json = new JSONObject(jsonStr);
               if(json.has("retcode")) {
                  if(json.getInt("retcode") == 0) {
                     this.people.showDialog(2);
                  } else {
                     this.people.sendMatchMessage(0);
                  }
               }
            } catch (JSONException e) {
               this.people.logger.error("pre send luck parse json error:", e);
            }
            break;
         case 10:
            this.people.dismissDialogSafe(5);

            try {
               jsonStr = (String)msg.obj;
               json = new JSONObject(jsonStr);
               // Only retcode 1 with both num and sjnum present counts. For example, num 0 and
               // sjnum 2 sum to 2, so match message 1 is sent, while 0 and 0 show dialog 6. Any
               // other reply only closes dialog 5.
               if(json.has("retcode") && json.getInt("retcode") == 1 && json.has("num") && json.has("sjnum")) {
                  if(json.getInt("num") + json.getInt("sjnum") > 0) {
                     this.people.sendMatchMessage(1);
                  } else {
                     this.people.showDialog(6);
                  }
               }
            } catch (JSONException e) {
               this.people.logger.error("pre send luck parse json error:", e);
            }
            break;
         case 100:
            this.people.dismissDialogSafe(0);
            // msg.obj is cast to Integer, so whoever posts message 100 must attach the uid as an
            // Integer, or a ClassCastException follows.
            uid = ((Integer)msg.obj).intValue();
            MatchHelper.showSendResultToast(this.people.context, uid);
            // The current tab's list is redrawn and the send-all button is updated, so the new
            // send state appears on screen.
            searchTab = (SearchTab)this.people.tabs.get(this.people.currentTab);
            searchTab.adapter.notifyDataSetChanged();
            this.people.updateSendAllButton();
            break;
         case 101:
            this.people.dismissDialogSafe(0);
            Toast.makeText(this.people, R.string.toast_mail_send_fail, Toast.LENGTH_SHORT).show();
            break;
         case 102:
            this.people.dismissDialogSafe(3);
            this.people.dismissDialogSafe(5);
            this.people.dismissDialogSafe(0);
            this.people.dismissDialogSafe(1);
         }

         super.handleMessage(msg);
      }
   }
}
