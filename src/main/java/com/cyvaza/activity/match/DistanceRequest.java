/*
 * Sends the current user's location together with a target uid to the location server and forwards
 * the raw reply to the Handler given at construction. requestDistance builds the query and hands
 * it to the message router with this object as the listener. The router later calls onResponse,
 * which reads the whole body into one string and posts it to that Handler as message 50.
 */
package com.cyvaza.activity.match;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.location.LocationService;
import com.cyvaza.service.config.UserStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DistanceRequest implements com.cyvaza.service.callback.ResponseListener 
{
	protected ResultHandler requester = AppServices.getInstance().getMessageRouter();
	protected UserStore dataManager = AppServices.getInstance().getConfigManager();
	protected Logger logger = LoggerFactory.getLogger(LastLoginRequest.class);
	protected LocationService locationService = AppServices.getInstance().getLocationHub();
	protected String uid;
	protected Handler handler;
	
	DistanceRequest(String uid, Handler handler)
	{
		this.uid = uid;
		this.handler = handler;
	}
	
	public void requestDistance()
	{
		Location myLocation = locationService.getLocation();
		
		StringBuffer buffer = new StringBuffer("");							
		// For uid 42 at longitude 12.5 and latitude 41.9 this builds
		// uid=42&loc={"lng":12.5,"lat":41.9}; with no location, both numbers are left empty.
		buffer.append("uid=").append(uid)
			  .append("&loc=")
			  .append("{\"lng\":")
			  .append(myLocation != null? myLocation.getLongitude(): "")
			  .append(",")
			  .append("\"lat\":")
			  .append(myLocation != null? myLocation.getLatitude(): "")
			  .append("}");
		
		// Passing this as the listener is what routes the reply into onResponse below.
		requester.parseText(this, new String[] {"distance.php?", buffer.toString()}, "REQUEST_TYPE_DATA", 
				"SERVER_TYPE_LOCATION");
	}

	@Override
	public void onResponse(Object requestId, InputStream content) throws IOException 
	{
		// Lines are joined without their line breaks, so a multi-line reply becomes one string.
		BufferedReader reader = new BufferedReader(new InputStreamReader(content));	
		String tempStr = "";
		StringBuffer tempData = new StringBuffer("");		
		
		while((tempStr = reader.readLine()) != null)
		{
			tempData.append(tempStr);
		}
		
		// Message 50 carries the reply text in obj and is handled on the Handler's own thread.
		Message responseMessage = handler.obtainMessage();
		responseMessage.what = 50;
		responseMessage.obj = tempData.toString();
		
		handler.sendMessage(responseMessage);
	}
}
