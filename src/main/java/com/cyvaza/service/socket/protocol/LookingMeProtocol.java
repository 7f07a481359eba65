/*
 * Parses an incoming message shaped like {"cmd":..,"data":{"nick":..,"uid":..}} into cmd, nick and
 * uid, which SocketNotifier turns into message text and a tap target.
 */
package com.cyvaza.service.socket.protocol;

import org.json.JSONException;
import org.json.JSONObject;

public class LookingMeProtocol implements Protocol {
	

	String fromNick;
	String fromId;
	String cmd;
	LookingMeProtocol(){
		
	}

	public byte[] getBinary() {
		return null;
	}

	@Override
	public String getCmd() {
		return cmd;
	}

	@Override
	public byte[] getContentData() {
		throw new RuntimeException("the method not implements");
	}

	public String getNick() {
		return fromNick;
	}

	public String getUid() {
		return fromId;
	}

	@Override
	public void parseBinary(byte[] data) {
		
		// Errors are only printed; with no data key, every field stays null.
		try {
			String response = new String(data);
			JSONObject json = new JSONObject(response);
			String dataText = json.getString("data");
			cmd = json.getString("cmd");
			JSONObject dataJson = new JSONObject(dataText);
			fromNick = dataJson.getString("nick");
			fromId = dataJson.getString("uid");
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	

}
