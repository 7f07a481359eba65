package com.cyvaza.service.callback;

import android.content.Context;

import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's request API over one HTTP channel (the registry holds two: data and images).
 * A request is {path, query} relative to the server type's base address, or {URL, null} with
 * REQUEST_TYPE_DIRECT; its reply goes to the listener's onResponse(id, body) on the channel's
 * thread. After the failures HttpTask counts, the request is dropped and
 * "com.cyvaza.http.ConnectionError" is fired on the EventBus.
 */
public class MessageRouter extends ChannelConfig implements ResultHandler {

	public MessageRouter(Context context, Map<String, String> config, String name) {
		super(context, config, name);
	}

	/** Sends a GET request; returns its id. */
	@Override
	public Object parseText(ResponseListener listener, String[] urls, String requestType, String serverType) {
		return enqueue(new RequestItem(listener, urls, null, requestType, serverType));
	}

	/** Sends body as a POST request with the query in its URL; returns its id, or null when body can't be read. */
	@Override
	public Object parseStream(ResponseListener listener, String[] urls, InputStream body, String requestType,
			String serverType) {
		try {
			return enqueue(new RequestItem(listener, urls, StreamUtils.readBytes(body), requestType, serverType));
		} catch (IOException e) {
			log.error("error on reading upload", e);
			return null;
		}
	}

	/** Drops the requests of this listener. */
	@Override
	public void setRequest(ResponseListener listener) {
		synchronized (requests) {
			for (Iterator<RequestItem> it = requests.items.values().iterator(); it.hasNext();) {
				if (it.next().listener == listener) {
					it.remove();
				}
			}
		}
	}

	/** The request is done (or no longer wanted): it leaves the queue. */
	@Override
	public void setResult(Object requestId) {
		remove(requestId);
	}

	/** Not used by the app. */
	@Override
	public byte[] download(String path, String key) {
		throw new UnsupportedOperationException();
	}

	/** Not used by the app. */
	@Override
	public void reset() {
		throw new UnsupportedOperationException();
	}

	/** Not used by the app. */
	@Override
	public int getCode() {
		throw new UnsupportedOperationException();
	}

	/** The session token, "" before sign-in. */
	@Override
	public String getName() {
		return token == null ? "" : token;
	}

	/** Sets the session token that is added to requests (at sign-in); null clears it. */
	public void setToken(String token) {
		this.token = token;
	}

	/** How many requests a caller should keep in flight on this channel. */
	@Override
	public int getVersion() {
		return intConfig("maxRequests", 4);
	}

}
