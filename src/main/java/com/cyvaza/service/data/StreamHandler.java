package com.cyvaza.service.data;

import java.io.InputStream;

/**
 * Receives a stream that ImageLoader fetched, under the key (the URL) it was asked for.
 */
public interface StreamHandler {

	void handleStream(Object key, InputStream in);
}
