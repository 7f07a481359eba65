/*
 * Runs for MailSystemReadActivity on the handler's thread: unless the activity is destroyed, it
 * hides the progress bar for any message, and for message 1 passes the JSONObject to
 * parseMailData.
 */
package com.cyvaza.activity.mail;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.json.JSONObject;

class MailSystemReadHandler extends Handler
{
  final MailSystemReadActivity activity;

  MailSystemReadHandler(MailSystemReadActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg)
  {
    if (this.activity.destroyed)
      return;
    this.activity.progressBar.setVisibility(View.GONE);
    switch (msg.what)
    {
    default:
      return;
    case 1:
      this.activity.parseMailData((JSONObject)msg.obj);
      return;
    }
  }
}
