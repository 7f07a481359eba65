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
        stringbuffer.append("oper=".toString()).append("getnote").append("&uid=").append(session.getCurrentUser().userId).append("&fullnote=1");
        String as[] = {
            "uic/simplequery.php?", stringbuffer.toString()
        };
        requestToken = requestSender.parseText(this, as, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    public void onResponse(Object obj, InputStream inputstream)
        throws IOException
    {
        if (obj.equals(requestToken))
        {
            requestSender.setResult(obj);
            StringBuilder stringbuilder = new StringBuilder();
            String s;
            BufferedReader bufferedreader;
            for (bufferedreader = new BufferedReader(new InputStreamReader(inputstream)); (s = bufferedreader.readLine()) != null; stringbuilder.append(s));
            String s1 = stringbuilder.toString();
            handleResponse(obj, s1);
        }
    }

    public void setHandler(Handler handler1)
    {
        handler = handler1;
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

    public void handleResponse(Object obj, String s)
    {
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            Message message = new Message();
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
