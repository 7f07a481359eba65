/*
 * Contract for turning a response stream or text into a result for a ResponseListener, plus
 * downloading, resetting, and reporting a code, name and version.
 */
package com.cyvaza.service.callback;

import java.io.InputStream;

public interface ResultHandler {

	Object parseStream(ResponseListener listener, String[] tags, InputStream input, String encoding, String error);
	Object parseText(ResponseListener listener, String[] tags, String text, String error);
	void setRequest(ResponseListener req);
	void setResult(Object result);
	byte[] download(String path, String key);

	void reset();

	int getCode();

	String getName();
	int getVersion();
}
