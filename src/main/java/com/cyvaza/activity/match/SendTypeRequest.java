/*
 * Asks the server which kind of send applies from the signed-in user to a target uid, and forwards
 * the raw reply text to a Handler as message 9. MatchHandler parses that text for retcode.
 * setToUid and setHandler have to be called before sendRequest, since both values are read when
 * the request is built or answered.
 */
package com.cyvaza.activity.match;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SendTypeRequest implements ResponseListener {
    protected Object          requestId;

    protected ResultHandler requestManager = AppServices.getInstance()
                                             .getMessageRouter();
    
    protected String        toUid;
	
	protected Handler         handler;
	
	protected  Logger  logger=LoggerFactory.getLogger(getClass());


    public void sendRequest() {
        StringBuffer params = new StringBuffer();
        params.append("from=").append(
                AppServices.getInstance().getConfigManager().getCurrentUser().userId);
        params.append("&to=").append(toUid);
        params.append("&clientid=").append(
                AppServices.getInstance().getStringLookup().getValue("clientID"));

        // The id returned by parseText is kept so onResponse can recognise its own reply.
        requestId = requestManager.parseText(this, new String[] {
                "msg/send_type.php?", params.toString() }, "REQUEST_TYPE_DATA",
                "SERVER_TYPE_NORMAL");

    }

    public void setHandler(Handler handler) {
        this.handler = handler;

    }

    @Override
    public void onResponse(Object request, InputStream is) throws IOException {
        // Only a response whose id equals the one from the last sendRequest is read; setResult is
        // given that id before the body is consumed. Any other response is ignored.
        if (request.equals(requestId)) {
            this.requestManager.setResult(request);

            StringBuffer sb = new StringBuffer();

            BufferedReader bufreader = new BufferedReader(new InputStreamReader(
                    is));
            String line = null;
            while ((line = bufreader.readLine()) != null) {
                sb.append(line);
            }
            logger.debug("pre send result:"+sb);
            // The reply is passed on as unparsed text, with its lines joined without separators.
            Message msg = new Message();
            msg.obj = sb.toString();
            msg.what = 9;
            handler.sendMessage(msg);

        }

    }

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

}
