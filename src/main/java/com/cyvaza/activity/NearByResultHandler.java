/*
 * Handles replies on the service's handler and ignores every message once the service is
 * destroyed. Code 0 stops the service. Code 2 carries the reply body as a string: it is logged
 * and, when not empty, parsed as JSON. A positive "num" shows a missed notification, and a missing
 * "num" logs a server warning. Any other code is ignored.
 */
package com.cyvaza.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class NearByResultHandler extends Handler {
	
	final SubmitLocationAndNearByService service;
		
	NearByResultHandler(SubmitLocationAndNearByService _service){
		service=_service;
	}

	@Override
	public void handleMessage(Message msg) {
		if(!service.destroyed){
			switch(msg.what) {
			case 0:
				service.stopSelf();
				break;
			case 2:
				String string=(String) msg.obj;
				JSONObject result;
				try {
					service.logger.info("nearby result:"+string);
					if(!string.equals("")){
						result=new JSONObject(string);
						if(result.has("num")) {
							// For example, {"num":3} shows a notification for 3, {"num":0} shows
							// nothing, and a body that is not valid JSON is logged as a parse
							// error.
							int numofNearBy=result.getInt("num");
							if(numofNearBy>0){
								service.showMissedNotification(numofNearBy);
							}
						}else{
							service.logger.warn("server error");
						}
					}
				} catch (JSONException e) {
					service.logger.error("nearby result parse json error:"+string, e);
				}
				
			}
		}
	}

}
