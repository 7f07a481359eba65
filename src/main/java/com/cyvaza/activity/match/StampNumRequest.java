/*
 * Requests the signed-in user's stamp count and passes the raw reply text to a Handler as message
 * 10, which MatchHandler reads for num and sjnum. userInfo is captured when the object is created,
 * so a user who signs in later is not seen. With no user, requestStampNum sends nothing.
 */
package com.cyvaza.activity.match;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StampNumRequest implements ResponseListener {

    protected ResultHandler requestManager = AppServices.getInstance()
                                             .getMessageRouter();

    protected Handler         handler;
    protected Object          requestId;
    protected UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
    public void requestStampNum() {
        if(userInfo!=null){
            StringBuffer params = new StringBuffer();
            params.append("uid=").append(userInfo.userId);
            requestId = requestManager.parseText(this, new String[] { "mobile/stampnum.php?",
                    params.toString() }, "REQUEST_TYPE_DATA",
                    "SERVER_TYPE_NORMAL");
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }

    @Override
    public void onResponse(Object request, InputStream is) throws IOException {
        // Only a response whose id equals the one from the last requestStampNum is consumed;
        // setResult receives that id before the body is read.
        if (request.equals(requestId)) {
            this.requestManager.setResult(request);

            StringBuffer sb = new StringBuffer();

            BufferedReader bufreader = new BufferedReader(new InputStreamReader(
                    is));
            String line = null;
            while ((line = bufreader.readLine()) != null) {
                sb.append(line);
            }
            // The body is also printed to standard output before it is posted.
            System.out.println("stamp num res:" + sb.toString());
            Message msg = new Message();
            msg.obj = sb.toString();
            msg.what = 10;
            handler.sendMessage(msg);

        }

    }

}
