package com.cyvaza.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.data.StreamHandler;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads list-row images by URL into their ImageViews, through the app's image loader. Nothing is
 * fetched while paused or scrolling; a row bound then is fetched on resume or on its next bind.
 */
public class ImageLoader implements StreamHandler {
	/** Set by the list while it is flung. */
	public boolean scrolling;

	protected boolean paused;
	protected Resources resources;
	protected BitmapCache cache = new BitmapCache();
	/** The URL each view shows now. */
	protected Map<ImageView, String> views = new WeakHashMap<ImageView, String>();
	/** URLs asked for and not yet answered. */
	protected Set<String> requested = new HashSet<String>();
	protected Handler handler = new Handler(Looper.getMainLooper());

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public void load(ImageView view, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		synchronized (this) {
			views.put(view, url);
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			show(view, bitmap);
		} else if (!paused && !scrolling) {
			request(url);
		}
	}

	protected void request(String url) {
		synchronized (this) {
			if (!requested.add(url)) {
				return;
			}
		}
		InputStream in = AppServices.getInstance().getSession().getStream(url, this, "REQUEST_TYPE_DIRECT");
		if (in != null) {
			handleStream(url, in);
		}
	}

	@Override
	public void handleStream(Object key, InputStream in) {
		final String url = (String) key;
		final Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			StreamUtils.closeQuietly(in);
		}
		synchronized (this) {
			requested.remove(url);
		}
		if (bitmap == null) {
			return;
		}
		cache.put(url, bitmap);
		handler.post(new Runnable() {
			public void run() {
				synchronized (ImageLoader.this) {
					for (Iterator<Map.Entry<ImageView, String>> it = views.entrySet().iterator(); it.hasNext();) {
						Map.Entry<ImageView, String> entry = it.next();
						if (url.equals(entry.getValue())) {
							show(entry.getKey(), bitmap);
						}
					}
				}
			}
		});
	}

	protected void show(ImageView view, Bitmap bitmap) {
		if (resources != null) {
			view.setImageDrawable(new BitmapDrawable(resources, bitmap));
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Fetches what the bound views still lack.
	 */
	public void resume() {
		paused = false;
		Set<String> missing = new HashSet<String>();
		synchronized (this) {
			for (String url : views.values()) {
				if (cache.get(url) == null) {
					missing.add(url);
				}
			}
		}
		for (String url : missing) {
			request(url);
		}
	}

	/**
	 * Forgets the pending fetches, so the URLs are asked for again; used after clear and on retry.
	 */
	public void restart() {
		synchronized (this) {
			requested.clear();
		}
		if (!paused) {
			resume();
		}
	}

	public void clear() {
		synchronized (this) {
			views.clear();
			requested.clear();
		}
		cache.clear();
	}
}
