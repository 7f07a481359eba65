/*
 * Decodes bitmaps for image views and caches them per URL behind references the garbage collector
 * can clear, with a separate strong cache for bitmaps decoded from app resources. loadBitmap first
 * checks bitmapRefs, and on a miss asks the session loader for a stream, passing this cache as its
 * StreamHandler. A stream returned at once goes to decodeStreamInto, which stores a new reference
 * and sets the view. Cleared references land in refQueue and are purged from bitmapRefs at the
 * next decode, and a handler, when set, is sent messages on stream delivery and out-of-memory
 * errors.
 */
package com.cyvaza.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StreamHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageCache implements StreamHandler {
  static ImageCache instance = new ImageCache();

  /**
   * Shared instance, created when the class loads.
   */
  public static ImageCache getInstance() {
    return instance;
  }

  /**
   * Strong key-to-bitmap map; nothing here removes entries, so resource bitmaps stay alive.
   */
  public HashMap simpleCache = new LinkedHashMap();

  /**
   * URL to ImageCacheRef; a present key can still yield null from get() once its referent is
   * cleared.
   */
  public HashMap bitmapRefs = new LinkedHashMap();

  protected ReferenceQueue refQueue = new ReferenceQueue();

  protected ImageLoader loader = AppServices.getInstance().getSession();

  protected Logger logger = LoggerFactory.getLogger(ImageCache.class);

  protected Handler handler = null;

  protected ArrayList pendingViews = new ArrayList();

  protected boolean downsample = false;

  /**
   * Reused and mutated for every decode; decodeStreamInto is synchronized so concurrent decodes
   * cannot interleave these settings.
   */
  BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

  public void setHandler(Handler h) {
    handler = h;
  }

  public void setDownsample(boolean downsample) {
    this.downsample = downsample;
  }

  /**
   * Decodes only when the key is absent or mapped to null, so a failed decode is retried on the
   * next call.
   */
  public Bitmap getResourceBitmap(Context context, String key, int resourceId) {
    if (simpleCache.get(key) == null) {
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
          resourceId);
      simpleCache.put(key, bitmap);
    }
    return (Bitmap) simpleCache.get(key);
  }

  /**
   * Returns the cached or freshly decoded bitmap, or null on a null stream or a logged exception.
   */
  public Bitmap loadBitmap(ImageView imageView, String url) {
    Bitmap cacheBitmap = null;
    try {
      ImageCacheRef cacheRef = (ImageCacheRef) bitmapRefs.get(url);
      if (cacheRef != null) {
        cacheBitmap = cacheRef.get();
      }
      if (cacheBitmap != null) {
        imageView.setImageBitmap(cacheBitmap);
      } else {
        // A null stream leaves the view unchanged and returns null.
        InputStream stm = loader.getStream(url, this, "REQUEST_TYPE_DIRECT");
        if (stm != null) {
          cacheBitmap = decodeStreamInto(imageView, url, stm);
        }
      }
    } catch (Exception ex) {
      logger.error("decode image error:", ex);
    }
    return cacheBitmap;
  }

  public synchronized Bitmap decodeStreamInto(ImageView imageView, String url,
      InputStream stm) {
    Bitmap bitmap = null;
    ImageCacheRef cacheRef = null;
    try {
      // 创建位图
      decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
      decodeOptions.inPurgeable = true;
      decodeOptions.inInputShareable = true;
      // Sample size 2 halves each side, e.g. 800x600 becomes 400x300, a quarter of the pixels;
      // RGB_565 adds 2 bytes per pixel.
      if (downsample) {
        decodeOptions.inSampleSize = 2;
        bitmap = BitmapFactory.decodeStream(stm, null, decodeOptions);
      } else {
        decodeOptions.inSampleSize = 1;
        bitmap = BitmapFactory.decodeStream(stm, null, decodeOptions);
      }
      // 移除已被回收的缓存项
      Reference ref = null;
      // Each polled reference has been cleared, so dropping its key stops bitmapRefs from holding
      // dead entries.
      while ((ref = refQueue.poll()) != null) {
        ImageCacheRef imgref = (ImageCacheRef) ref;
        bitmapRefs.remove(imgref.cacheKey);
      }

      // Stored even when decoding returned null.
      cacheRef = new ImageCacheRef(url, bitmap, refQueue);
      bitmapRefs.put(url, cacheRef);
      if (cacheRef.get() != null) {
        imageView.setImageBitmap(cacheRef.get());
      }
    } catch (OutOfMemoryError oom) {
      // On OOM cacheRef stays null, so the method returns null.
      System.gc();
      logger.error("BitmapFactory.decodeStream has OOM error: ", oom);
      if (handler != null) handler.sendEmptyMessage(200000);
    } finally {
      try {
        // The stream is closed on every path; callers must not reuse it.
        stm.close();
      } catch (IOException ioe) {
        logger.warn("setImageView has error in ImageUtils.class");
      }
    }
    return cacheRef != null ? cacheRef.get() : null;
  }

  @Override
  public void handleStream(Object requester, InputStream stm) {
    if (handler != null) handler.sendEmptyMessage(100000);
  }
}
