/*
 * Parses a message whose data field is plain text rather than an object and exposes it through
 * getRedirectHost; this type is never sent.
 */
package com.cyvaza.service.socket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectProtocol implements Protocol {


	String cmd;
	String redirectHost;


	RedirectProtocol(){
		
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public byte[] getContentData() {
		throw new RuntimeException("the method not implements");
	}

	public String getRedirectHost(){
		return redirectHost;
	}
	@Override
	public void parseBinary(byte[] data) {
		
		try {
			String response = new String(data);
			JSONObject json = new JSONObject(response);
			String dataText = json.getString("data");
			cmd = json.getString("cmd");
		
			// The data text is stored as it is, with no further parsing.
			redirectHost = dataText;
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

}
