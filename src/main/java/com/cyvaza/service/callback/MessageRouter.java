package com.cyvaza.service.callback;

import android.content.Context;

import com.cyvaza.util.NetUtils;

import java.io.ByteArrayOutputStream;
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
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = body.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
		} catch (IOException e) {
			log.error("error on reading upload", e);
			return null;
		}
		return enqueue(new RequestItem(listener, urls, bytes.toByteArray(), requestType, serverType));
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

	/** Fetches path (relative to the normal server, or absolute) at once; null when it fails. The key is not used. */
	@Override
	public byte[] download(String path, String key) {
		java.net.HttpURLConnection connection = null;
		try {
			connection = NetUtils.openConnection(context, new java.net.URL(toServerUrl(resolveAddress(path))));
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			log.error("error on download " + path, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Drops every queued request. */
	@Override
	public void reset() {
		synchronized (requests) {
			requests.items.clear();
		}
	}

	/** The HTTP status of the last reply, -1 when the last attempt failed. */
	@Override
	public int getCode() {
		return lastCode;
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
