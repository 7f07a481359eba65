/*
 * Common contract: decode incoming bytes, report the command code, encode outgoing bytes.
 */
package com.cyvaza.service.socket.protocol;

public interface Protocol  {

	
	public void parseBinary(byte[] data);
	
	public String getCmd();

	public byte[] getContentData();
	
	


}
