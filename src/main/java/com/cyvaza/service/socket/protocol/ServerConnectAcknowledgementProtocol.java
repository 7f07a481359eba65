/*
 * Receive-only marker for code "54": it carries no payload, ignores incoming bytes, and throws if
 * asked for content.
 */
package com.cyvaza.service.socket.protocol;

public class ServerConnectAcknowledgementProtocol implements Protocol {

	@Override
	public String getCmd() {
		return "54";
	}

	@Override
	public byte[] getContentData() {
		throw new RuntimeException("no content for this protocol");
	}

	@Override
	public void parseBinary(byte[] data) {
	
	}

}
