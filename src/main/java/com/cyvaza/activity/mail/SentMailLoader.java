/*
 * Loads one page of the current user's outbox and deletes selected messages, reporting each
 * outcome to a Handler as a Message. loadList, reloadList and deleteSelected each build a query
 * string and pass it to the message router, keeping the returned object so parseResponse can tell
 * which request a reply answers. onResponse reads the body and hands it to parseResponse. That
 * method posts what 1 with the MailItem list, 4 for an empty page, 5 with the delete count, or 7
 * on no user, an empty body or a parse failure. setHandler must be called before any request,
 * since the failure paths post to the handler.
 */
package com.cyvaza.activity.mail;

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

public class SentMailLoader implements ResponseListener
{
  protected int pageIndex;
  protected int pageSize;
  protected Handler handler;
  /**
   * Ids written into the msgid map by deleteSelected; setSelectedMsgIds replaces this field with
   * the caller's list object.
   */
  protected ArrayList<String> selectedMsgIds = new ArrayList();
  /**
   * Objects returned by parseText; parseResponse compares a reply's object against each with
   * equals. Each new loadList overwrites listRequest, so a reply to an earlier load then matches
   * none of them and is dropped.
   */
  protected Object listRequest;
  protected Object refreshRequest;
  protected Object deleteRequest;
  protected ResultHandler requestSender = AppServices.getInstance().getMessageRouter();
  protected UserStore userSession = AppServices.getInstance().getConfigManager();
  /**
   * One list instance is reused for every list reply and sent as msg.obj, so a receiver holding it
   * sees it cleared and refilled by the next non-empty list reply.
   */
  protected ArrayList<MailItem> mailItems = new ArrayList();
  /**
   * Sent as boxtype only by deleteSelected; both list requests always ask for outbox.
   */
  protected String boxType;
  protected boolean admin;
  protected Logger logger = LoggerFactory.getLogger(SentMailLoader.class);

  /**
   * Requests page pageIndex with pageSize entries, both 0 until their setters run; for uid 42,
   * page 2, size 20 the query starts uid=42&p=2&page_size=20&boxtype=outbox. With no current user
   * the handler gets message 7 and nothing is sent.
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
    String paramsTemp = "uid=" + currentUid + "&p=" + p + "&page_size=" + size + "&boxtype=outbox" + "&clientid=" + clientId;
    // Stored in listRequest so parseResponse treats the reply as a plain list load with
    // refresh=false.
    this.listRequest = this.requestSender.parseText(this, new String[] { "msg/list.php?", paramsTemp }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }

  public void setPageIndex(int pageIndex)
  {
    this.pageIndex = pageIndex;
  }

  public void setHandler(Handler handler)
  {
    this.handler = handler;
  }

  @Override
  public void onResponse(Object obj, InputStream responseData) throws IOException
  {
    // readLine strips line terminators, so the joined text has no line breaks; the reader uses the
    // platform default charset.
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
    // A null or empty body becomes message 7 before any matching, so setResult is not called for
    // it.
    if ((result == null) || (result.equals("")))
    {
      this.handler.sendEmptyMessage(7);
      return;
    }
    try
    {
      this.requestSender.setResult(obj);
      // Replies to loadList or reloadList take the else branch, a delete reply is parsed below,
      // and a reply matching none of the three is dropped with no message.
      if ((!obj.equals(this.listRequest)) && (!obj.equals(this.refreshRequest)))
      {
        if (obj.equals(this.deleteRequest))
        {
          JSONObject json = new JSONObject(result);
          Message msg = new Message();
          msg.what = 5;
          // A body like {"sucnum":3} puts 3 in msg.obj; from=sended tells the receiver which box
          // the count belongs to.
          msg.obj = Integer.valueOf(json.getInt("sucnum"));
          Bundle bundle = new Bundle();
          bundle.putString("from", "sended");
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
      }
      else
      {
        // List replies are a top-level JSON array; an empty array posts message 4 and leaves
        // mailItems as it was.
        JSONArray json = new JSONArray(result);
        if (json.length() == 0)
        {
          Message msg = new Message();
          msg.what = 4;
          Bundle bundle = new Bundle();
          bundle.putString("from", "sended");
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
        else
        {
          // Cleared only once a non-empty page has arrived, so the previous page stays in the list
          // after an empty reply or a parse failure that occurs before this point.
          this.mailItems.clear();
          for (int i = 0; i < json.length(); i++)
          {
            MailItem item = new MailItem();
            JSONObject infoJson = json.getJSONObject(i);
            item.fromUid = infoJson.getString("from_uid");
            item.msgId = infoJson.getString("msg_id");
            item.msgIdDisplay = infoJson.getString("msg_id_display");
            item.subject = infoJson.getString("subject");
            item.toStatus = infoJson.getInt("to_status");
            // URLDecoder turns %XX escapes and + into characters, so A%20B+C becomes A B C; a
            // missing key or wrong type throws JSONException and the whole reply becomes message
            // 7.
            item.nickname = URLDecoder.decode(infoJson.getString("user_info_nickname"), "UTF-8");
            this.logger.debug("nick name:" + item.nickname + "," + item.nickname.length());
            item.detail = URLDecoder.decode(infoJson.getString("user_info_detail"), "UTF-8");
            item.readFree = infoJson.getString("read_free");
            item.rudeType = infoJson.getInt("rude_type");
            // Each item starts unselected with the same fixed display values.
            item.displayState = 0;
            item.displayPage = 1;
            item.offsetX = 0;
            item.paddingLeft = 10;
            item.paddingRight = 10;
            item.contentWidth = 170;
            item.offsetY = 0;
            item.selected = false;
            this.mailItems.add(item);
          }
          Message msg = new Message();
          msg.what = 1;
          msg.obj = this.mailItems;
          Bundle bundle = new Bundle();
          bundle.putString("from", "sended");
          // true only when the reply answers reloadList, so the receiver can handle a reload
          // differently from loadList.
          bundle.putBoolean("refresh", obj.equals(this.refreshRequest));
          msg.setData(bundle);
          this.handler.sendMessage(msg);
        }
      }
    }
    catch (JSONException e)
    {
      this.logger.error("sended result data parse error:" + result, e);
      this.handler.sendEmptyMessage(7);
    }
    catch (UnsupportedEncodingException e1)
    {
      this.logger.error("sended result data decode error:" + result, e1);
      this.handler.sendEmptyMessage(7);
    }
  }

  public void setBoxType(String boxType)
  {
    this.boxType = boxType;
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
   * Same query as loadList, but the returned object goes to refreshRequest so its reply carries
   * refresh=true.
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
    String paramsTemp = "uid=" + currentUid + "&p=" + p + "&page_size=" + size + "&boxtype=outbox" + "&clientid=" + clientId;
    this.refreshRequest = this.requestSender.parseText(this, new String[] { "msg/list.php?", paramsTemp }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }

  public void setPageSize(int pageSize)
  {
    this.pageSize = pageSize;
  }

  /**
   * Builds uid, boxtype, a msgid map of the selected ids, adm=1 when setAdmin(true) was called,
   * and clientid. With no current user it posts message 7 and sends nothing.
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
    builder.append(this.boxType);
    // message ids are sent as {0:'id',1:'id',...}
    builder.append("&msgid={");
    // For ids a and b the map reads msgid={0:'a',1:'b'}; the closing brace is written only after
    // the last id, so an empty selection leaves msgid={ with no brace.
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
    // Stored so parseResponse recognises the reply as a delete and reports sucnum through message
    // 5.
    this.deleteRequest = this.requestSender.parseText(this, new String[] { "msg/deletemsgs.php?", builder.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
  }
}
