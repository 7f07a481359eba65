/*
 * Fetches when another user, identified by uid, last logged in, and reports it to a Handler.
 * requestLastLogin builds a query from the signed-in user's id and the looked-at uid. It hands
 * that query to the app's message router with this object as listener. The router later calls
 * onResponse with the body stream, which is read whole, parsed as JSON and posted to the handler
 * as message 8.
 */
package com.cyvaza.activity.match;

import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LastLoginRequest implements ResponseListener {
	
	protected String uid;

	protected Handler handler;

	protected ResultHandler requestManager = AppServices.getInstance()
			.getMessageRouter();
	
	protected UserStore userSession=AppServices.getInstance().getConfigManager();

	protected Logger logger=LoggerFactory.getLogger(LastLoginRequest.class);

	
	LastLoginRequest(String uid, Handler handler) {
		this.uid = uid;
		this.handler = handler;
	}

	public void requestLastLogin() {
		UserInfo user=userSession.getCurrentUser();
		// Without a signed-in user or user id, no request is sent and the handler never hears
		// back.
		if(user!=null&&user.userId!=null){
			StringBuffer params = new StringBuffer("");
			params.append("uid=").append(user.userId).append("&");
			params.append("looked_uid=").append(uid);
			requestManager.parseText(this, new String[] {
					"uic/get_lastlogin_time.php?",
					params.toString() }, "REQUEST_TYPE_DATA",
					"SERVER_TYPE_NORMAL");
		}
		
	}
	
	

	@Override
	public void onResponse(Object request, InputStream is) throws IOException {
		BufferedReader bufreader = new BufferedReader(new InputStreamReader(is));
		StringBuffer stringBuffer = new StringBuffer("");
		String line=null;
		while ((line = bufreader.readLine()) != null) {

			stringBuffer.append(line);
		}
		try{
			JSONObject json=new JSONObject(stringBuffer.toString());
			Message msg = handler.obtainMessage();
			msg.what = 8;
			// retcode 1 carries last_login; any other code still sends a message, with an empty
			// string as its object.
			msg.obj =  ((1==json.getInt("retcode"))?json.getString("last_login"):"");
			handler.sendMessage(msg);
			
		 
		}catch(JSONException e){
			// A body that is not JSON, or lacks retcode (or last_login when retcode is 1), is only
			// logged and no message is sent.
			logger.error("split json has error in LastLoginDataProcess : ",e);
		}
		
	}

 
}
