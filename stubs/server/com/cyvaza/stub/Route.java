package com.cyvaza.stub;

/**
 * One request of the server stand-in. The reply: a String is sent as UTF-8 text, a byte[] as it
 * is, an org.json JSONObject/JSONArray as its JSON text; null answers 404.
 */
public interface Route {
	Object handle(Req req) throws Exception;
}
