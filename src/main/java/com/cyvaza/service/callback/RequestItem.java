package com.cyvaza.service.callback;

import java.util.UUID;

/**
 * One queued request of a channel.
 */
class RequestItem {
	final UUID id;
	final ResponseListener listener;
	/** The server type (SERVER_TYPE_NORMAL, SERVER_TYPE_LOCATION, or null with DIRECT). */
	final String baseName;
	/** The request type (REQUEST_TYPE_DATA, REQUEST_TYPE_DIRECT, REQUEST_TYPE_RESIZED_IMAGE). */
	final String baseParam;
	/** {path, query}, or {absolute URL, null}. */
	final String[] urls;
	/** The body to POST (byte[]), or null for a GET. */
	final Object options;

	RequestItem(ResponseListener listener, String[] urls, Object options, String requestType,
			String serverType) {
		this.id = UUID.randomUUID();
		this.listener = listener;
		this.urls = urls;
		this.options = options;
		this.baseParam = requestType;
		this.baseName = serverType;
	}
}
