package com.cyvaza.service.data;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Images by URL: from the DataStore when cached, else fetched through the image channel
 * (getPushManager), stored, and handed to each StreamHandler that asked for it.
 */
public class ImageLoader implements ResponseListener {
	protected Logger logger = LoggerFactory.getLogger(ImageLoader.class);
	/** Request id to URL, and URL to its request id and waiting handlers. */
	protected Map<Object, String> urls = new HashMap<Object, String>();
	protected Map<String, Object> requests = new HashMap<String, Object>();
	protected Map<String, List<StreamHandler>> handlers = new HashMap<String, List<StreamHandler>>();

	/**
	 * @param url an absolute URL, or a path on the normal server (REQUEST_TYPE_RESIZED_IMAGE)
	 * @return the cached stream at once, or null: then the image is fetched and handed to
	 *         handler.handleStream(url, stream) later
	 */
	public InputStream getStream(String url, StreamHandler handler, String requestType) {
		InputStream cached = AppServices.getInstance().getDataStore().openStream(url, null);
		if (cached != null) {
			return cached;
		}
		synchronized (this) {
			List<StreamHandler> list = handlers.get(url);
			if (list == null) {
				list = new CopyOnWriteArrayList<StreamHandler>();
				handlers.put(url, list);
			}
			if (handler != null && !list.contains(handler)) {
				list.add(handler);
			}
			if (!requests.containsKey(url)) {
				Object id = channel().parseText(this, new String[] { url, null }, requestType,
						"SERVER_TYPE_NORMAL");
				requests.put(url, id);
				urls.put(id, url);
			}
		}
		return null;
	}

	/** The handler is no longer told about url; the fetch stops when nobody waits for it. */
	public synchronized void cancel(String url, StreamHandler handler) {
		List<StreamHandler> list = handlers.get(url);
		if (list == null) {
			return;
		}
		list.remove(handler);
		if (list.isEmpty()) {
			handlers.remove(url);
			Object id = requests.remove(url);
			if (id != null) {
				urls.remove(id);
				channel().setResult(id);
			}
		}
	}

	protected ResultHandler channel() {
		return AppServices.getInstance().getPushManager();
	}

	@Override
	public void onResponse(Object requestId, InputStream in) throws IOException {
		String url;
		List<StreamHandler> list;
		synchronized (this) {
			url = urls.remove(requestId);
			if (url == null) {
				return;
			}
			requests.remove(url);
			list = handlers.remove(url);
		}
		channel().setResult(requestId);
		byte[] data = StreamUtils.readBytes(in);
		try {
			AppServices.getInstance().getDataStore().saveStream(new ByteArrayInputStream(data), url);
		} catch (IOException e) {
			logger.error("error on caching " + url, e);
		}
		if (list != null) {
			for (Iterator<StreamHandler> it = list.iterator(); it.hasNext();) {
				it.next().handleStream(url, new ByteArrayInputStream(data));
			}
		}
	}
}
