package com.cyvaza.service.data;

import android.content.Context;

import com.cyvaza.util.Md5Util;
import com.cyvaza.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * A file cache keyed by URL, in the folder that file_store.xml names (cacheDir, under the app's
 * cache folder). Each entry is one file named after the key's MD5.
 */
public class DataStore {
	protected File root;

	public DataStore(Context context, Map<String, String> config) {
		String dir = config.get("cacheDir");
		root = new File(context.getCacheDir(), dir == null ? "data" : dir);
		root.mkdirs();
	}

	protected File fileOf(String key) {
		return new File(root, Md5Util.md5(key));
	}

	/** Stores the stream's bytes under key, replacing what was there. */
	public void saveStream(InputStream in, String key) throws IOException {
		File file = fileOf(key);
		File part = new File(root, file.getName() + ".part");
		OutputStream out = new FileOutputStream(part);
		try {
			out.write(StreamUtils.readBytes(in));
		} finally {
			out.close();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("can't store " + key);
		}
	}

	/**
	 * @return the stream stored under key, or null when nothing is; the handler is not called,
	 *         as the answer is at hand
	 */
	public InputStream openStream(String key, StreamHandler handler) {
		File file = fileOf(key);
		try {
			return file.isFile() ? new FileInputStream(file) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public void remove(String key) {
		fileOf(key).delete();
	}
}
