package com.cyvaza.service.callback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the reply to a request sent through a ResultHandler, on the channel's worker thread.
 * The stream is the reply's body and is closed by the channel after this returns.
 */
public interface ResponseListener {

	void onResponse(Object requestId, InputStream in) throws IOException;
}
