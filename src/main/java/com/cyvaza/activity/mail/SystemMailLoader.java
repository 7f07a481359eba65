/*
 * Loads one page of system messages and deletes selected ones for the current user, using
 * msg/listadm.php for lists. Each request keeps the object returned by parseText so parseResponse
 * can match the reply. List replies post message 3 with the SystemMailItem list, empty pages post
 * 4, and deletes post 5 with sucnum. A missing user, an empty body or a parse error posts 7. Only
 * the delete and empty-page messages carry from=system. setHandler must come first, since every
 * outcome is posted to the handler.
 */
package com.cyvaza.activity.mail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMailLoader implements ResponseListener
{
  protected int pageIndex;
  protected int pageSize;
  protected Handler handler;
  protected ArrayList<String> selectedMsgIds = new ArrayList();
  protected Object listRequest;
  protected Object refreshRequest;
  protected Object deleteRequest;
  protected UserStore userSession = AppServices.getInstance().getConfigManager();
  protected ResultHandler requestSender = AppServices.getInstance().getMessageRouter();
  /**
   * Shared instance sent as msg.obj; parseResponse clears it on every non-empty reply, delete
   * replies included, so a receiver holding it can see it emptied.
   */
  protected ArrayList<SystemMailItem> mailItems = new ArrayList();
  protected Logger logger = LoggerFactory.getLogger(SystemMailLoader.class);
  /**
   * When true, deleteSelected adds adm=1.
   */
  protected boolean admin;
  protected Context context;

  /**
   * Unlike the outbox query this one has no boxtype; for uid 7, page 1, size 10 it starts
   * uid=7&p=1&page_size=10&clientid=. With no current user it posts message 7 and sends nothing.
   */
  public void loadList()
  {
    if (this.userSession.getCurrentUser() == null)
    {
      this.handler.sendEmptyMessage(7);
      this.logger.warn("current user is null!");
      return;
    }
    String currentUid = this.userSession.getCurrentUser().userId;
    int p = this.pageIndex;
    int size = this.pageSize;
    String clientId = AppServices.getInstance().getStringLookup().getValue("clientID");
    String paramsTemp = "uid=" + currentUid + "&p=" + p + "&page_size=" + size + "&clientid=" + clientId;
    this.listRequest = this.requestSender.parseText(this, new String[] { "msg/listadm.php?", paramsTemp }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }

  public void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }

  public void setContext(Context context)
  {
    this.context = context;
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onResponse(Object obj, InputStream responseData) throws IOException
  {
    // Line breaks are dropped while joining, and the reader uses the platform default charset.
    StringBuilder builder = new StringBuilder();
    BufferedReader reader = new BufferedReader(new InputStreamReader(responseData));
    String temp;
    while ((temp = reader.readLine()) != null)
    {
      builder.append(temp);
    }
    parseResponse(obj, builder.toString());
  }

  public void parseResponse(Object obj, String result)
  {
    // A null or empty body is reported as message 7 without matching or calling setResult.
    if ((result == null) || (result.equals("")))
    {
      this.handler.sendEmptyMessage(7);
      return;
    }
    try
    {
      this.requestSender.setResult(obj);
      // Runs before the reply is identified, so a delete or unmatched reply also empties the
      // shared list, and a list reply that fails mid-loop leaves it partly filled.
      this.mailItems.clear();
      if ((!obj.equals(this.listRequest)) && (!obj.equals(this.refreshRequest)))
      {
        if (obj.equals(this.deleteRequest))
        {
          JSONObject json = new JSONObject(result);
          Message msg = new Message();
          msg.what = 5;
          msg.obj = Integer.valueOf(json.getInt("sucnum"));
          Bundle bundle = new Bundle();
          bundle.putString("from", "system");
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
        else
        {
          // A reply matching none of the three stored requests is logged and produces no message.
          this.logger.warn("system no result match this result");
        }
      }
      else
      {
        // List replies are a JSON object whose msg_list array holds the messages; {"msg_list":[]}
        // gives message 4.
        JSONObject json = new JSONObject(result);
        JSONArray data = json.getJSONArray("msg_list");
        if (data.length() == 0)
        {
          Message msg = new Message();
          msg.what = 4;
          Bundle bundle = new Bundle();
          bundle.putString("from", "system");
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
        else
        {
          for (int i = 0; i < data.length(); i++)
          {
            SystemMailItem item = new SystemMailItem();
            // A missing key or wrong type in any element throws JSONException, so the whole reply
            // becomes message 7; nickname is URL-decoded as UTF-8.
            item.fromUid = data.getJSONObject(i).getString("from_uid");
            item.msgId = data.getJSONObject(i).getString("msg_id");
            item.subject = data.getJSONObject(i).getString("subject");
            item.nickname = URLDecoder.decode(data.getJSONObject(i).getString("nickname"), "UTF-8");
            item.toStatus = data.getJSONObject(i).getInt("to_status");
            item.marked = false;
            this.mailItems.add(item);
          }
          Message msg = new Message();
          // Message 3 with refresh true only for reloadList replies; no from key is added here.
          msg.what = 3;
          msg.obj = this.mailItems;
          Bundle bundle = new Bundle();
          bundle.putBoolean("refresh", obj.equals(this.refreshRequest));
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
      }
    }
    catch (JSONException e)
    {
      this.logger.error("system parse result data error:" + result, e);
      this.handler.sendEmptyMessage(7);
    }
    catch (UnsupportedEncodingException e1)
    {
      this.logger.error("system decode result data error:" + result, e1);
      this.handler.sendEmptyMessage(7);
    }
  }

  public void setSelectedMsgIds(ArrayList<String> selectedMsgIds)
  {
    this.selectedMsgIds = selectedMsgIds;
  }

  public void setAdmin(boolean adm)
  {
    this.admin = adm;
  }

  /**
   * Same query as loadList, stored in refreshRequest so its reply is flagged refresh=true.
   */
  public void reloadList()
  {
    if (this.userSession.getCurrentUser() == null)
    {
      this.handler.sendEmptyMessage(7);
      this.logger.warn("current user is null!");
      return;
    }
    String currentUid = this.userSession.getCurrentUser().userId;
    int p = this.pageIndex;
    int size = this.pageSize;
    String clientId = AppServices.getInstance().getStringLookup().getValue("clientID");
    String paramsTemp = "uid=" + currentUid + "&p=" + p + "&page_size=" + size + "&clientid=" + clientId;
    this.refreshRequest = this.requestSender.parseText(this, new String[] { "msg/listadm.php?", paramsTemp }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }

  public void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  /**
   * Same format as the outbox delete but with an empty boxtype: ids x and y give
   * msgid={0:'x',1:'y'}, and with no ids the loop adds no closing brace.
   */
  public void deleteSelected()
  {
    if (this.userSession.getCurrentUser() == null)
    {
      this.handler.sendEmptyMessage(7);
      this.logger.warn("current user is null!");
      return;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("uid=" + this.userSession.getCurrentUser().userId);
    builder.append("&boxtype=");
    builder.append("");
    // message ids are sent as {0:'id',1:'id',...}
    builder.append("&msgid={");
    for (int i = 0; i < this.selectedMsgIds.size(); i++)
    {
      builder.append(i);
      builder.append(":'");
      builder.append((String)this.selectedMsgIds.get(i));
      if (i == this.selectedMsgIds.size() - 1)
        builder.append("'}");
      else
        builder.append("',");
    }
    if (this.admin)
    {
      builder.append("&adm=");
      builder.append("1");
    }
    builder.append("&clientid=" + AppServices.getInstance().getStringLookup().getValue("clientID"));
    // Stored so the reply is parsed as a delete result with sucnum.
    this.deleteRequest = this.requestSender.parseText(this, new String[] { "msg/deletemsgs.php?", builder.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }
}
