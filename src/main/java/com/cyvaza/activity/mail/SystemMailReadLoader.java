/*
 * Fetches one system message by id for the current user and posts it to a Handler. setMailId and
 * setHandler must be called before loadMail. loadMail sends the request through the message router
 * and keeps the returned object, and onResponse reads the body only for that object. parseResponse
 * posts message 1 with the parsed JSONObject, or message 7 for an empty body or bad JSON.
 */
package com.cyvaza.activity.mail;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMailReadLoader implements ResponseListener
{
  protected Object readRequest;
  protected UserStore userSession = AppServices.getInstance().getConfigManager();
  protected EventBus serviceProvider = AppServices.getInstance().getEventBus();
  protected String mailId;
  protected Handler handler;
  protected ResultHandler requestSender = AppServices.getInstance().getMessageRouter();
  protected Logger logger = LoggerFactory.getLogger(SystemMailReadLoader.class);

  /**
   * Sends adm=1, the mail id, box=inbox, uid and clientid. With no current user it only logs a
   * warning and posts nothing, so a receiver waiting on the handler gets no message.
   */
  public void loadMail()
  {
    if (this.userSession.getCurrentUser() == null)
    {
      this.logger.warn("current user is null!");
      return;
    }
    StringBuffer params = new StringBuffer();
    params.append("adm=").append("1");
    params.append("&msg_id=").append(this.mailId);
    params.append("&box=").append("inbox");
    params.append("&uid=").append(this.userSession.getCurrentUser().userId);
    params.append("&clientid=").append(AppServices.getInstance().getStringLookup().getValue("clientID"));
    this.readRequest = this.requestSender.parseText(this, new String[] { "msg/showmsg.php?", params.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onResponse(Object obj, InputStream responseData)
    throws IOException
  {
    // Replies that arrive before any loadMail, or that belong to another request object, are
    // ignored without reading the stream or calling setResult.
    if (this.readRequest == null)
      return;
    if (obj.equals(this.readRequest))
    {
      this.requestSender.setResult(obj);
      StringBuilder builder = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(responseData));
      String temp;
      while ((temp = reader.readLine()) != null)
      {
        builder.append(temp);
      }
      parseResponse(obj, builder.toString());
    }
  }

  public void parseResponse(Object obj, String result)
  {
    if ((result == null) || (result.equals("")))
    {
      this.handler.sendEmptyMessage(7);
      return;
    }
    try
    {
      // The whole body must be one JSON object, and it is passed unchanged as msg.obj with message
      // 1.
      JSONObject json = new JSONObject(result);
      Message msg = new Message();
      msg.what = 1;
      msg.obj = json;
      this.handler.sendMessage(msg);
    }
    catch (JSONException e)
    {
      // A parse failure is logged and the handler gets message 7 so the progress bar is hidden.
      this.logger.error("systemmail read error:" + result, e);
      this.handler.sendEmptyMessage(7);
    }
  }

  public void setMailId(String mailId)
  {
    this.mailId = mailId;
  }
}
