package com.cyvaza.service.resource;

import android.content.Context;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.callback.ConfigLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings from common.xml (clientID, channelID, socketHost, socketHostPort). The
 * values are stored plain, so both accessors answer the same.
 */
public class StringLookup {
	protected Map<String, String> values = new HashMap<String, String>();
	protected Logger logger = LoggerFactory.getLogger(StringLookup.class);

	public StringLookup(Context context) {
		try {
			values = new ConfigLoader().load(context, "common.xml");
		} catch (IOException e) {
			logger.error("error on loading common.xml", e);
		}
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public String lookupNoneEncryption(String key) {
		return values.get(key);
	}
}
