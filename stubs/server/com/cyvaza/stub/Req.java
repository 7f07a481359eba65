package com.cyvaza.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request as the stand-in received it: query and form parameters, body. */
public final class Req {
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final byte[] body;
	private final Store store;

	Req(Store store, String rawQuery, byte[] body, boolean form) {
		this.store = store;
		this.body = body;
		parse(rawQuery);
		if (form && body.length > 0) {
			parse(new String(body, java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private void parse(String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	/** The app sends some queries unencoded: a value that is not valid %-encoding stays as sent. */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int dflt) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	/** The signed-in user of this request: the owner of its token, else its uid parameter. */
	public Store.User user() {
		String token = param("token");
		if (token != null && !token.isEmpty()) {
			for (Store.User u : store.users.values()) {
				if (token.equals(u.token)) {
					return u;
				}
			}
		}
		String uid = param("uid");
		return uid == null ? null : store.users.get(uid);
	}
}
