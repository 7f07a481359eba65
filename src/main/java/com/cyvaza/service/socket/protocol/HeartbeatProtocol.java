/*
 * Fixed outgoing keep-alive with code "14" and a constant JSON body; incoming bytes are ignored.
 */
package com.cyvaza.service.socket.protocol;

public class HeartbeatProtocol implements Protocol {
	
	
	@Override
	public String getCmd() {
		return "14";
	}

	@Override
	public void parseBinary(byte[] data) {
	
	}

	@Override
	public byte[] getContentData() {
		String json = "{\"cmd\":14,\"data\":\"hello\"}";
		return json.getBytes();
	}
	

}
