package com.cyvaza.service.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.EventNames;
import com.cyvaza.util.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An HTTP channel: a queue of requests worked in order by one HttpTask thread, and what the task
 * asks of it. The base address of each server type comes from http_config.xml (keys
 * SERVER_TYPE_NORMAL, SERVER_TYPE_LOCATION; connectTimeout, readTimeout in ms; maxRequests).
 */
class ChannelConfig {
	protected Logger log = LoggerFactory.getLogger(ChannelConfig.class);
	/** The requests sent from inside the onResponse running on this thread, queued once it returns. */
	private static final ThreadLocal<List<Runnable>> SENT_IN_RESPONSE = new ThreadLocal<List<Runnable>>();
	final Requests requests = new Requests();
	protected Context context;
	protected Map<String, String> config;
	/** The session token, added to each query that has none. */
	protected String token;
	protected HttpTask task;

	ChannelConfig(Context context, Map<String, String> config, String name) {
		this.context = context;
		this.config = config;
		task = new HttpTask(this);
		Thread thread = new Thread(task, "http-" + name);
		thread.setDaemon(true);
		thread.start();
	}

	/** The requests by id, in the order they were queued. */
	static class Requests {
		protected LinkedHashMap<UUID, RequestItem> items = new LinkedHashMap<UUID, RequestItem>();

		RequestItem getRequest(UUID id) {
			return items.get(id);
		}
	}

	UUID peekRequestId() {
		synchronized (requests) {
			Iterator<UUID> it = requests.items.keySet().iterator();
			return it.hasNext() ? it.next() : null;
		}
	}

	/**
	 * Callers keep the returned id and compare it in onResponse. So that a reply can't come before
	 * the id is kept, a request is queued only after the sender's current work: sent from a Looper
	 * thread (the screens), after its current message; sent from inside a channel's onResponse,
	 * once that returns.
	 */
	protected UUID enqueue(final RequestItem item) {
		Runnable queue = new Runnable() {
			public void run() {
				queue(item);
			}
		};
		List<Runnable> later = SENT_IN_RESPONSE.get();
		Looper looper = Looper.myLooper();
		if (later != null) {
			later.add(queue);
		} else if (looper == null) {
			queue.run();
		} else {
			new Handler(looper).post(queue);
		}
		return item.id;
	}

	private void queue(RequestItem item) {
		synchronized (requests) {
			requests.items.put(item.id, item);
		}
		synchronized (task) {
			task.notifyAll();
		}
	}

	protected void remove(Object id) {
		synchronized (requests) {
			requests.items.remove(id);
		}
	}

	/** @return the server type's base address, or null for a DIRECT request */
	StringBuilder getBaseUrl(String baseName, String baseParam) {
		String base = "REQUEST_TYPE_DIRECT".equals(baseParam) || baseName == null ? null : config.get(baseName);
		return base == null ? null : new StringBuilder(base);
	}

	/** An address that is not absolute is a path on the normal server. */
	String resolveAddress(String address) {
		if (address.startsWith("http://") || address.startsWith("https://")) {
			return address;
		}
		String base = config.get("SERVER_TYPE_NORMAL");
		return base + (address.startsWith("/") ? address.substring(1) : address);
	}

	/** The address as sent: characters a URL can't carry (the app puts raw JSON in queries) escaped. */
	String toServerUrl(String address) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			try {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	String addToken(String query) {
		return token == null || token.length() == 0 ? query : query + "&token=" + token;
	}

	HttpURLConnection openConnection(URL url, Object options) throws IOException {
		HttpURLConnection connection = NetUtils.openConnection(context, new URL(toServerUrl(url.toString())));
		connection.setConnectTimeout(intConfig("connectTimeout", 15000));
		connection.setReadTimeout(intConfig("readTimeout", 30000));
		if (options instanceof byte[]) {
			byte[] body = (byte[]) options;
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(body.length);
			try {
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			} catch (IOException e) {
				connection.disconnect();
				throw e;
			}
		}
		return connection;
	}

	protected int intConfig(String key, int dflt) {
		try {
			return Integer.parseInt(config.get(key));
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/**
	 * Hands the reply to the listener of the request it answers, unless that was dropped while in
	 * flight. The request is then done, also when the listener did not release it.
	 */
	void handleResponse(UUID requestNo, InputStream input) throws IOException {
		RequestItem ri;
		synchronized (requests) {
			ri = requests.getRequest(requestNo);
		}
		if (ri == null) {
			return;
		}
		List<Runnable> later = new ArrayList<Runnable>();
		SENT_IN_RESPONSE.set(later);
		try {
			ri.listener.onResponse(ri.id, input);
			remove(ri.id);
		} finally {
			SENT_IN_RESPONSE.remove();
			for (Runnable queue : later) {
				queue.run();
			}
		}
	}

	void closeConnection(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Called by the task after its run of failed attempts: when the head is still the request that
	 * failed, it is dropped and the connection error is told to whoever listens.
	 */
	void checkQueue(boolean headUnchanged) {
		if (!headUnchanged) {
			return;
		}
		RequestItem ri = requests.getRequest(peekRequestId());
		if (ri != null) {
			remove(ri.id);
			log.info("request failed: " + ri.urls[0]);
			AppServices.getInstance().getEventBus().fire(ri.listener, EventNames.CONNECTION_ERROR);
		}
	}

	public void stop() {
		task.stop();
		synchronized (task) {
			task.notifyAll();
		}
	}
}
