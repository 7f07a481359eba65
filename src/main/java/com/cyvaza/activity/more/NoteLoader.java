/*
 * Fetches the current user's notes from the server and delivers the parsed JSON to a UI Handler.
 * requestNotes sends the query through the shared message router and keeps the returned token.
 * onResponse accepts only the reply carrying that token, reads its body into one string, and hands
 * it to handleResponse, which posts the result to the Handler. setHandler must be called before a
 * reply arrives, because handleResponse sends to the Handler without checking it.
 */
package com.cyvaza.activity.more;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteLoader
    implements ResponseListener
{

    public void requestNotes()
    {
        StringBuffer stringbuffer = new StringBuffer();
        // Builds the query "oper=getnote&uid=<id>&fullnote=1"; for user id 42 this gives
        // "oper=getnote&uid=42&fullnote=1".
        stringbuffer.append("oper=".toString()).append("getnote").append("&uid=").append(session.getCurrentUser().userId).append("&fullnote=1");
        String request[] = {
            "uic/simplequery.php?", stringbuffer.toString()
        };
        requestToken = requestSender.parseText(this, request, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    public void onResponse(Object requestId, InputStream inputstream)
        throws IOException
    {
        if (requestId.equals(requestToken))
        {
            requestSender.setResult(requestId);
            StringBuilder stringbuilder = new StringBuilder();
            String line;
            BufferedReader bufferedreader;
            // Lines are appended without separators, so the body's line breaks are dropped before
            // JSON parsing.
            for (bufferedreader = new BufferedReader(new InputStreamReader(inputstream)); (line = bufferedreader.readLine()) != null; stringbuilder.append(line));
            String response = stringbuilder.toString();
            handleResponse(requestId, response);
        }
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    protected UserStore session;
    protected ResultHandler requestSender;
    protected Handler handler;
    protected Object requestToken;
    
    public NoteLoader()
    {
    	session=AppServices.getInstance().getConfigManager();
    	requestSender = AppServices.getInstance().getMessageRouter();
    }

    public void handleResponse(Object requestId, String response)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(response);
            Message message = new Message();
            // Message what 1 carries the parsed JSONObject; a body that is not a JSON object
            // produces what 3 with no payload.
            message.what = 1;
            message.obj = jsonobject;
            handler.sendMessage(message);
        }
        catch (JSONException jsonexception)
        {
            handler.sendEmptyMessage(3);
        }
    }
}
