package com.cyvaza.util;

import android.content.Context;

import com.cyvaza.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the raw configuration files into the app's files as NAME.xml, where the services read
 * them. Each start writes them afresh, so an update's configuration takes effect.
 */
public class ConfigCopier {
	protected static final int[] RAW_IDS = { R.raw.http_config, R.raw.common, R.raw.file_store,
			R.raw.theme };
	protected static final String[] NAMES = { "http_config", "common", "file_store", "theme" };

	public void copy(Context context) throws IOException {
		for (int i = 0; i < RAW_IDS.length; i++) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getResources().openRawResource(RAW_IDS[i]);
				out = context.openFileOutput(NAMES[i] + ".xml", Context.MODE_PRIVATE);
				out.write(StreamUtils.readBytes(in));
			} finally {
				StreamUtils.closeQuietly(in);
				StreamUtils.closeQuietly(out);
			}
		}
	}
}
