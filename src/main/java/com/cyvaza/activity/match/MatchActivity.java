/*
 * Pages through match candidates one photo at a time. onCreate sends the first data request, and
 * onResponse parses each JSON page into MatchItem entries in matchList. loadMoreIfNeeded and
 * requestMore then queue photo downloads, tracking their ids in imageRequestSet, leftRequestSet,
 * requestUrlMap and requestPositionMap. onDataLoaded appends each URL whose cached file decodes to
 * loadedUrls and maps its 1-based slot to a matchList index in positionIndexMap. showNext,
 * showPrevious and showCurrent move currentIndex through loadedUrls, UI work is posted to handler
 * as numbered messages, and onPause and onResume cancel and reissue pending downloads.
 */
package com.cyvaza.activity.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResponse receives every download result, onEvent receives network events, and handleStream is
 * left empty.
 */
public class MatchActivity extends Activity implements EventListener, StreamHandler, ResponseListener {
  protected MatchActivity self;
  protected UserStore userStore;
  protected ResultHandler resultHandler;
  protected DataStore dataStore;
  protected Logger logger;

  protected SmsPayDialog payDialog;

  /**
   * Candidates from every data page in arrival order; requestPositionMap and positionIndexMap
   * store indexes into this list.
   */
  protected List matchList;

  protected ImageView portraitImage;
  protected ZoomImageTouchListener touchListener;
  protected LinearLayout progressLayout;

  /**
   * totalCount holds only the last page's size, while totalSize below adds up the sizes of every
   * page.
   */
  protected int totalCount;
  protected int lastCursor;
  protected int cursor;
  /**
   * Photo URLs in display order; clearOldItems nulls entries far behind the viewer but never
   * shrinks the list, so slot numbers stay stable.
   */
  protected ArrayList loadedUrls;

  protected int screenWidth;
  protected int imageHeight;

  /**
   * Index into loadedUrls of the shown photo; its MatchItem is positionIndexMap.get(currentIndex +
   * 1) because that map's keys are 1-based.
   */
  protected int currentIndex;
  protected boolean needsFirstLoad;
  protected MatchItem currentItem;
  protected Bitmap currentBitmap;
  /**
   * Set by showPrevious and cleared by showNext; while set, currentItem supplies the item instead
   * of the positionIndexMap lookup.
   */
  protected boolean showingCurrent;
  protected String currentDate;

  protected Object dataRequestId;
  protected Object photoRequestId;
  /**
   * Ids of every photo download; onResponse caches the stream and passes the id to onDataLoaded
   * only for ids in this set.
   */
  protected Set imageRequestSet;
  /**
   * Downloads still in flight; cancelLeftRequests and resumeLeftRequests work on this set, and
   * requestMore stops queuing once it holds more than 10.
   */
  protected Set leftRequestSet;
  /**
   * Request id to matchList index for photo downloads; positionIndexMap maps loadedUrls.size()
   * after each append to that index.
   */
  protected Map requestPositionMap;
  protected Map positionIndexMap;
  protected String requestPathPrefix;
  protected StringBuffer baseUrl;
  protected String userId;
  protected boolean waitingForEnd;
  protected Map requestUrlMap;
  /**
   * Ids of second attempts, so a photo that fails to decode twice is not fetched a third time.
   */
  protected Set retryRequestSet;

  protected EventBus eventService;

  protected SendTypeRequest userListLoader;
  protected StampNumRequest imageLoader;

  protected boolean active;
  protected boolean returnedFromProfile;
  /**
   * Wanted number of loaded but unseen photos, also the cap on in-flight downloads in
   * loadMoreIfNeeded.
   */
  protected int preloadThreshold;
  protected int totalSize;
  /**
   * Next matchList index to queue for download; it only moves forward.
   */
  protected int nextRequestIndex;
  protected boolean needsRefresh;

  protected Context context;
  protected FlingListener flingListener;
  protected HashMap requestCache;
  protected ReferenceQueue refQueue;
  protected Button okButton;
  protected Button nextButton;
  protected boolean visible;

  /**
   * currentIndex values for which showNext has already queued one extra download.
   */
  protected Map addedMarkers;
  protected boolean allowAdd;
  protected Handler handler;
  MatchItem activeItem;

  public MatchActivity() {
    self = this;
    userStore = AppServices.getInstance().getConfigManager();
    resultHandler = AppServices.getInstance().getMessageRouter();
    dataStore = AppServices.getInstance().getDataStore();
    logger = LoggerFactory.getLogger(MatchActivity.class);

    matchList = new ArrayList();
    totalCount = 0;
    cursor = lastCursor = 0;
    loadedUrls = new ArrayList();

    screenWidth = 0;
    imageHeight = 0;

    currentIndex = 0;
    needsFirstLoad = true;
    currentItem = null;
    currentBitmap = null;
    showingCurrent = false;

    dataRequestId = null;
    imageRequestSet = new HashSet();
    leftRequestSet = new HashSet();
    requestPositionMap = new Hashtable();
    positionIndexMap = new Hashtable();
    requestPathPrefix = null;
    baseUrl = null;
    userId = null;
    waitingForEnd = false;
    requestUrlMap = new HashMap();
    retryRequestSet = new HashSet();

    eventService = AppServices.getInstance().getEventBus();

    userListLoader = new SendTypeRequest();
    imageLoader = new StampNumRequest();

    active = true;
    returnedFromProfile = false;
    preloadThreshold = 5;
    totalSize = 0;
    nextRequestIndex = 0;
    needsRefresh = true;

    context = this;
    flingListener = new FlingListener(context, self);
    requestCache = new HashMap();
    refQueue = new ReferenceQueue();
    visible = true;
    addedMarkers = new HashMap();
    allowAdd = true;
    handler = new MatchHandler(this);
    activeItem = null;
  }

  /**
   * Fills the name, distance, online icon and photo for the slot at currentIndex, then clears
   * slots behind it. With showingCurrent set, the item comes from currentItem and the bitmap
   * argument is replaced by a reload from cache. Otherwise the item is looked up through
   * positionIndexMap, and any failure in that lookup hides the progress bar and calls retryNext.
   */
  void showCurrent(Bitmap bitmap) {
    if(matchList == null || matchList.size() == 0) {
      return;
    } else {
      String url;
      String code;
      int count;

      if(showingCurrent) {
        if(currentItem == null) {
          return;
        }

        url = currentItem.url;
        code = currentItem.code;
        count = currentItem.count;
        bitmap = loadBitmap((String) loadedUrls.get(currentIndex));

        okButton.setEnabled(currentItem.visible);
      } else {
        try {
          // With currentIndex 0 the key is 1; a missing key unboxes null and throws, which the
          // catch below handles.
          int i = ((Integer) positionIndexMap.get(currentIndex + 1)).intValue();
          url = ((MatchItem) matchList.get(i)).url;
          code = ((MatchItem) matchList.get(i)).code;
          count = ((MatchItem) matchList.get(i)).count;
          okButton.setEnabled(((MatchItem) matchList.get(i)).visible);
          if(bitmap == null) {
            bitmap = loadBitmap((String) loadedUrls.get(currentIndex));
          }
        } catch(Exception ex) {
          // If currentIndex has stepped one past the last loaded URL, step back two, as the retry
          // moves forward one, so the retry shows the last loaded URL.
          if(currentIndex > 0 && currentIndex == loadedUrls.size()) {
            currentIndex -= 2;
          }
          progressLayout.setVisibility(View.GONE);
          retryNext();
          return;
        }
      }

      StringBuffer nickname = (new StringBuffer()).append(url);
      ((TextView) findViewById(R.id.match_textView_info_0)).setText(nickname);

      // code is the "dis" value from the data page, or "-1" when the node has none.
      StringBuffer location = (new StringBuffer()).append(StreamUtils.formatDistance(code, this));
      ((TextView) findViewById(R.id.match_textView_info_2)).setText(location);

      ImageView statusImage = (ImageView) findViewById(R.id.match_online_status);
      // Only 0 and 1 change the icon; any other value keeps the previous one.
      switch(count) {
      case 0:
        statusImage.setBackgroundResource(R.drawable.icon_offline);
        break;
      case 1:
        statusImage.setBackgroundResource(R.drawable.icon_online);
        break;
      default:
        break;
      }

      portraitImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

      if(bitmap != null) {
        portraitImage.setImageBitmap(bitmap);
      } else {
        portraitImage.setImageResource(android.R.color.black);
        Toast.makeText(self, getString(R.string.load_picture_failure), Toast.LENGTH_LONG).show();
      }

      touchListener.setBitmap(bitmap);

      // The scale animation plays only on forward steps, not when stepping back.
      if(!showingCurrent) {
        portraitImage.startAnimation(AnimationUtils.loadAnimation(self, R.anim.back_scale));
      }

      progressLayout.setVisibility(View.GONE);

      clearOldItems(currentIndex);
    }
  }

  /**
   * Runs once per item: activeItem must already be set, and nothing happens if it is already
   * selected. When the stored notify date equals today's yyyy-MM-dd date, it shows dialog 22 and
   * sends through loadDetail(0); otherwise it shows dialog 20 and has userListLoader send to the
   * item's uid.
   */
  final void sendLuck() {
    if(activeItem.selected) {
      return;
    } else {
      Date date = new Date();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
      String lastDateString = userStore.getCurrentUser().stampNotifyDate;
      currentDate = simpleDateFormat.format(date);
      if(lastDateString != null && lastDateString.equals(currentDate)) {
        showDialog(22);
        loadDetail(0);
        return;
      } else {
        showDialog(20);
        userListLoader.setToUid(activeItem.title);
        userListLoader.sendRequest();
        return;
      }
    }
  }

  public void cancelLeftRequests() {
    try {
      logger.info((new StringBuilder()).append("onPause : the leftRequestSet is ").append(leftRequestSet).toString());
      // Iterates a copy of the set. Each id is handed to the push manager and removed from
      // imageRequestSet, so a late response is no longer cached as a photo. leftRequestSet itself
      // is kept so resumeLeftRequests can reissue the same URLs.
      Iterator iterator = (new HashSet(leftRequestSet)).iterator();
      while(iterator.hasNext()) {
        Object requestId = iterator.next();
        AppServices.getInstance().getPushManager().setResult(requestId);

        if(imageRequestSet.size() > 0) {
          imageRequestSet.remove(requestId);
        }
      }

    } catch(ConcurrentModificationException ex) {
      logger.info("matchActivity has ConcurrentModificationException : ", ex);
    }
  }

  /**
   * Queues up to size photo downloads from nextRequestIndex. With no page loaded yet, or on
   * reaching totalSize mid-loop, it asks for the next data page instead. Items with an empty
   * subtitle are skipped but still use up size. For example, with nextRequestIndex 3, size 2 and
   * ten items, items 3 and 4 are queued and nextRequestIndex ends at 5. After everything is
   * queued, one more page is requested while needsRefresh is set.
   */
  public void requestMore(int size) {
    if(totalSize == 0) {
      requestData();
      return;
    } else if(leftRequestSet.size() > 10) {
      return;
    } else if(nextRequestIndex < totalSize) {
      logger.info((new StringBuilder()).append("add ").append(size).append(" requests").toString());
      for(int i = nextRequestIndex; i < matchList.size() && size > 0; ++nextRequestIndex) {
        if(nextRequestIndex < totalSize) {
          Object requestId;

          if(((MatchItem) matchList.get(nextRequestIndex)).subtitle != null && ((MatchItem) matchList.get(nextRequestIndex)).subtitle.length() > 0) {
            requestId = AppServices.getInstance().getPushManager().parseText(self, new String[] {
              ((MatchItem) matchList.get(nextRequestIndex)).subtitle, null
            }, "REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
            // i advances together with nextRequestIndex, so this is the item's matchList index.
            requestPositionMap.put(requestId, i);
            requestUrlMap.put(requestId, ((MatchItem) matchList.get(nextRequestIndex)).subtitle);
            imageRequestSet.add(requestId);
            leftRequestSet.add(requestId);
          }

          ++i;
          --size;
        } else {
          requestData();
          return;
        }
      }

    } else if(needsRefresh) {
      requestData();
      needsRefresh = false;
    }
  }

  /**
   * Called when a photo download has been written to the cache. It appends the URL to loadedUrls
   * and records which matchList entry that slot belongs to. If the cached file does not decode,
   * the slot is dropped and the URL is downloaded once more under a new id; if that copy fails
   * too, the photo is skipped.
   */
  protected synchronized void onDataLoaded(Object requestId) {
    // Ids without a recorded position are ignored.
    if(requestPositionMap.get(requestId) != null) {
      int position = (new Integer(requestPositionMap.get(requestId).toString())).intValue();
      loadedUrls.add(requestUrlMap.get(requestId));
      // The key is the new list size, so the first URL gets key 1, matching the currentIndex + 1
      // lookups.
      positionIndexMap.put(loadedUrls.size(), position);

      if(loadBitmap((String) requestUrlMap.get(requestId)) == null) {
        positionIndexMap.remove(loadedUrls.size());
        loadedUrls.remove(loadedUrls.size() - 1);
        if(requestUrlMap.get(requestId) != null && !retryRequestSet.contains(requestId)) {
          // The second attempt goes through resultHandler and is not added to leftRequestSet, so
          // onPause does not cancel it.
          Object newRequestId = resultHandler.parseText(self, new String[] {
            (String) requestUrlMap.get(requestId), null
          }, "REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
          requestUrlMap.put(newRequestId, requestUrlMap.get(requestId));
          requestPositionMap.put(newRequestId, position);
          imageRequestSet.add(newRequestId);
          retryRequestSet.add(newRequestId);
        }
      } else if(needsFirstLoad) {
        if(currentIndex < loadedUrls.size()) {
          active = true;
          handler.sendEmptyMessage(31);
        }
        needsFirstLoad = false;
      } else if(waitingForEnd) {
        waitingForEnd = false;
        active = true;
        handler.sendEmptyMessage(8);
      }
    }
  }

  @Override
  public void onResponse(Object object, InputStream inputStream) throws IOException {
    // Only the newest data request is parsed, because requestData replaces dataRequestId. Each key
    // under "node" becomes one item's title, and the numbered keys fill the other fields.
    if(dataRequestId != null && dataRequestId.equals(object)) {
      byte[] bytes = StreamUtils.readBytes(inputStream);
      String json = new String(bytes);

      try {
        JSONObject jsonObject = new JSONObject(json);
        // Only "dis" has a fallback. Any other missing key aborts the page with message 33, but
        // items added before the failing node stay in matchList.
        totalSize += jsonObject.getInt("size");
        needsRefresh = true;

        JSONObject jsonObject2 = jsonObject.getJSONObject("node");
        Iterator keys = jsonObject2.keys();
        while(keys.hasNext()) {
          String key = (String) keys.next();
          JSONObject node = jsonObject2.getJSONObject(key);
          MatchItem item = new MatchItem();

          item.title = key;
          item.url = node.getString("3");
          item.count = node.getInt("206");
          item.description = node.getString(String.valueOf(2));
          item.subtitle = node.getString(String.valueOf(300));

          try {
            item.code = node.getString("dis");
          } catch(JSONException ex) {
            item.code = "-1";
          }

          matchList.add(item);
        }

        totalCount = jsonObject.getInt("size");
        lastCursor = cursor;
        // Keeps the page cursor so requestData can ask for the following page.
        cursor = jsonObject.getInt("cursor");

        loadMoreIfNeeded();
      } catch(JSONException jsonException) {
        handler.sendEmptyMessage(33);
        logger.info("split jsonStr error : ", jsonException);
      }
    } else if(imageRequestSet.contains(object)) {
      // The id leaves leftRequestSet before the stream is saved, so a pause after this point does
      // not reissue it.
      leftRequestSet.remove(object);
      dataStore.saveStream(inputStream, (String) requestUrlMap.get(object));
      onDataLoaded(object);
    } else if(photoRequestId != null && photoRequestId.equals(object)) {
      dataStore.saveStream(inputStream, (String) requestUrlMap.get(object));
      Bitmap bitmap = loadBitmap((String) requestUrlMap.get(object));
      if(bitmap == null && !retryRequestSet.contains(object)) {
        // On a decode failure the retry fetches the URL at currentIndex, not necessarily this
        // stream's URL. If that copy fails too, the next candidate is shown.
        requestBitmap(null);
        // requestBitmap has just replaced photoRequestId, so the id marked here is the retry's,
        // and its failure takes the branch that posts 33.
        retryRequestSet.add(photoRequestId);
      } else if(bitmap == null) {
        handler.sendEmptyMessage(33);
      } else {
        Bundle bundle = new Bundle();
        bundle.putParcelable("bm", bitmap);

        Message message = handler.obtainMessage();
        message.what = 37;
        message.setData(bundle);

        handler.sendMessage(message);
      }
    }
  }

  @Override
  public void onEvent(Object object, String type) {
    if(type.equals("com.cyvaza.http.ConnectionError")) {
      handler.sendEmptyMessage(500);
    }

    if(type.equals("NETWORK_CONNECTION_ON")) {
      handler.sendEmptyMessage(600);
    }
  }

  /**
   * A null url means the URL at currentIndex. Each call overwrites photoRequestId, so only the
   * latest single-photo request is matched in onResponse.
   */
  public void requestBitmap(String url) {
    if(url == null) {
      url = (String) loadedUrls.get(currentIndex);
    }

    photoRequestId = resultHandler.parseText(self, new String[] {
      url, null
    }, "REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
    requestUrlMap.put(photoRequestId, url);
  }

  /**
   * Decodes the cached copy scaled to screenWidth by imageHeight. It returns null when there is no
   * cached copy or anything throws, and callers read null as "not usable". The stream is closed
   * either way.
   */
  public Bitmap loadBitmap(String url) {
    InputStream inputStream = null;
    Bitmap result = null;
    try {
      inputStream = dataStore.openStream(url, (StreamHandler) null);
      if(inputStream != null) {
        result = MatchHelper.decodeScaledBitmap(inputStream, screenWidth, imageHeight);
      }
    } catch(Exception ex) {
      logger.info("get bitmap in MatchActivity has error : ", ex);
    } finally {
      if(inputStream != null) {
        try {
          inputStream.close();
        } catch(IOException ex2) {
          ex2.printStackTrace();
        }
      }
    }
    return result;
  }

  /**
   * Reissues each pending URL through the push manager under a new id, copying its position and
   * URL. A null id drops that download, and the old ids stay in the maps.
   */
  public void resumeLeftRequests() {
    logger.info((new StringBuilder()).append("onResume : the leftRequestSet is ").append(leftRequestSet).toString());
    Set set = new HashSet(leftRequestSet);
    leftRequestSet = new HashSet();

    for(Object parameter : set) {
      Object newRequestId = AppServices.getInstance().getPushManager().parseText(self, new String[] {
        (String) requestUrlMap.get(parameter), null
      }, "REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
      if(newRequestId != null) {
        requestPositionMap.put(newRequestId, requestPositionMap.get(parameter));
        imageRequestSet.add(newRequestId);
        requestUrlMap.put(newRequestId, requestUrlMap.get(parameter));
        leftRequestSet.add(newRequestId);
      }
    }

  }

  // Drops the URLs of items that lie well behind the given position
  public void clearOldItems(int index) {
    // For example, with index 5 and at least 4 loaded URLs, slots 0 to 2 become null; with index 2
    // or less nothing changes.
    if(index - 1 < loadedUrls.size()) {
      for(int i = 0; i < index - 2; i++) {
        loadedUrls.set(i, null);
      }
    }
  }

  @Override
  public void handleStream(Object object, InputStream inputStream) {
  }

  /**
   * Refills to preloadThreshold photos ahead. For example, with currentIndex 2, four loaded URLs
   * and one download in flight, it calls requestMore(5 - 4 + 2 = 3).
   */
  public void loadMoreIfNeeded() {
    if(nextRequestIndex < totalSize && loadedUrls.size() - currentIndex < preloadThreshold && leftRequestSet.size() < preloadThreshold) {
      requestMore(preloadThreshold - loadedUrls.size() + currentIndex);
    }
  }

  /**
   * Finds the shown item the same way as showCurrent and sends one SendMessageRequest per item.
   * Marking it selected also stops later sendLuck calls. A missing slot or mapping posts 33.
   */
  public void loadDetail(int sendType) {
    try {
      if(showingCurrent) {
        activeItem = currentItem;
      } else {
        activeItem = (MatchItem) matchList.get(((Integer) positionIndexMap.get(currentIndex + 1)).intValue());
      }

      if(!activeItem.selected) {
        (new SendMessageRequest(userId, activeItem.title, SourceType.MATCH, sendType, handler)).send();
        activeItem.selected = true;
      }
    } catch(IndexOutOfBoundsException indexOutOfBoundsException) {
      logger.warn("catch IndexOutOfBoundsException, do refreshData()");
      handler.sendEmptyMessage(33);
    } catch(NullPointerException nullPointerException) {
      handler.sendEmptyMessage(33);
    }
  }

  public void requestData() {
    // Needs baseUrl, which onCreate sets. The cursor is the one from the last parsed page.
    StringBuffer sb = new StringBuffer(baseUrl);

    sb.append("&cursor=").append(cursor);

    dataRequestId = resultHandler.parseText(self, new String[] {
      requestPathPrefix, sb.toString()
    }, "REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
  }

  /**
   * Runs after a send; activeItem is the item chosen by loadDetail or onActivityResult.
   */
  public void onSendComplete(int result) {
    activeItem.visible = false;
    okButton.setEnabled(activeItem.visible);
    MatchHelper.showSendResultToast(self, result);
  }

  /**
   * Maps dialog ids to dialogs and returns null for unknown ids. Id 17 returns the shared
   * payDialog built in onCreate, and ids 18 and 36 pass their checkbox to the button listeners.
   */
  public AlertDialog createDialog(int dialog) {
    AlertDialog result = null;

    switch(dialog) {
    case 0:
      result = (new AlertDialog.Builder(this)).setTitle(R.string.dialog_be_blocked_title).setMessage(R.string.dialog_be_blocked_msg).setPositiveButton(R.string.mail_send_text_error_confirm, new FinishActivityListener(this)).create();
      break;
    case 15:
      result = (new AlertDialog.Builder(this)).setTitle(R.string.match_none_photo_alert_title).setMessage(R.string.match_none_photo_alert_msg).setPositiveButton(R.string.match_none_photo_alert_ok, new DismissDialogListener(this)).setNegativeButton(R.string.match_none_photo_upload, new ProfilePhotoListener(this)).create();
      break;
    case 16:
      result = (new AlertDialog.Builder(this)).setTitle(R.string.location_alert_title).setMessage(R.string.location_alert_msg).setPositiveButton(R.string.location_alert_ok, new ResetSettingsListener(this)).setNegativeButton(R.string.location_alert_cancel, new NoopDialogListener(this)).create();
      break;
    case 17:
      result = payDialog;
      break;
    case 18:
      View layout = getLayoutInflater().inflate(R.layout.custom_luckcontent_prompt_box, null);
      CheckBox notifyChecker2 = (CheckBox) layout.findViewById(R.id.is_notify_this_login);

      AlertDialog luckDialog = (new AlertDialog.Builder(this)).setView(layout).setPositiveButton(R.string.dialog_setting_match_msg_now, new MatchCheckLuckListener(this, notifyChecker2)).setNegativeButton(R.string.match_text_preluck4, new MatchCheckConfirmListener(this, notifyChecker2)).create();

      result = luckDialog;
      break;
    case 20:
      ProgressDialog progressDialog = new ProgressDialog(this);
      result = progressDialog;
      progressDialog.setMessage(getResources().getString(R.string.dialog_luck_send));
      break;
    case 21:
      ProgressDialog progressDialog2 = new ProgressDialog(this);
      result = progressDialog2;
      progressDialog2.setMessage(getResources().getString(R.string.dialog_data_reading));
      break;
    case 22:
      ProgressDialog progressDialog3 = new ProgressDialog(this);
      result = progressDialog3;
      progressDialog3.setMessage(getResources().getString(R.string.dialog_sending));
      break;
    case 36:
      View checkToastView = getLayoutInflater().inflate(R.layout.sendluck_confirm, null);
      CheckBox notifyChecker = (CheckBox) checkToastView.findViewById(R.id.is_notify_today);

      AlertDialog checkToastDialog = (new AlertDialog.Builder(this)).setView(checkToastView).setPositiveButton(R.string.match_text_preluck3, new ConfirmLuckListener(this, notifyChecker)).setNegativeButton(R.string.match_text_preluck4, new ConfirmCheckListener(this, notifyChecker)).create();

      result = checkToastDialog;
      break;
    default:
      break;
    }

    return result;
  }

  /**
   * Stores the slot being left as currentItem, so showPrevious can return to it, then advances.
   * The first visit to each new index queues one extra download. A cached photo is shown at once
   * and a missing one is fetched. Past the end, waitingForEnd makes onDataLoaded post 8 when the
   * next photo arrives. Any exception hides the progress bar and queues one more download.
   */
  public void showNext() {
    showingCurrent = false;
    progressLayout.setVisibility(View.VISIBLE);

    try {
      if(currentIndex >= 0 && currentIndex < loadedUrls.size()) {
        currentItem = (MatchItem) matchList.get(((Integer) positionIndexMap.get(currentIndex + 1)).intValue());
      }

      // With nothing loaded, the index stays where it is.
      if(loadedUrls.size() > 0) {
        ++currentIndex;
      }

      if(addedMarkers.get(currentIndex) == null && allowAdd) {
        requestMore(1);
        addedMarkers.put(currentIndex, "added");
      }

      if(currentIndex < loadedUrls.size()) {
        Bitmap bitmap = loadBitmap((String) loadedUrls.get(currentIndex));
        if(bitmap != null) {
          showCurrent(bitmap);
        } else {
          requestBitmap(null);
        }
      } else {
        waitingForEnd = true;

        if(leftRequestSet.size() == 0 && !allowAdd) {
          allowAdd = true;
          requestMore(1);
        }
      }

    } catch(Exception ex) {
      hideProgress();
      requestMore(1);
    }
  }

  /**
   * Also clears waitingForEnd, so a later photo arrival does not post 8.
   */
  public void hideProgress() {
    progressLayout.setVisibility(View.GONE);
    waitingForEnd = false;
  }

  public void dismissDialogSafe(int dialog) {
    try {
      // dismissDialog throws IllegalArgumentException for a dialog that was never shown; that case
      // is ignored.
      dismissDialog(dialog);
    } catch(IllegalArgumentException iae) {

    }
  }

  public void loadCurrentPhoto() {
    try {
      // A visible progress bar means a load is already running, so nothing is started.
      if(currentIndex >= 0 && progressLayout.getVisibility() != View.VISIBLE) {
        String url = (String) loadedUrls.get(currentIndex);

        progressLayout.setVisibility(View.VISIBLE);

        Bitmap bitmap = loadBitmap(url);
        if(bitmap != null) {
          handler.sendEmptyMessage(8);
        } else {
          photoRequestId = resultHandler.parseText(self, new String[] {
            url, null
          }, "REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
          requestUrlMap.put(photoRequestId, loadedUrls.get(currentIndex));
          // The cached copy is removed because it did not decode, so the new download replaces it.
          dataStore.remove(url);
        }
      }
    } catch(IndexOutOfBoundsException ex) {
      retryNext();
    } catch(NullPointerException ex) {
      retryNext();
    }
  }

  public void retryNext() {
    // Runs only while the progress bar is hidden, which stops repeated retries while one is in
    // progress.
    if(progressLayout.getVisibility() != View.VISIBLE) {
      needsRefresh = true;
      progressLayout.setVisibility(View.VISIBLE);
      showNext();
    }
  }

  public boolean showPrevious() {
    boolean result = true;

    // Only one step back is possible: once showingCurrent is set, further calls leave the index
    // alone until showNext clears it.
    if(currentIndex > 0) {
      if(!showingCurrent) {
        showingCurrent = true;
        --currentIndex;
        showCurrent((Bitmap) null);
      }
      result = showingCurrent;
    }

    return result;
  }

  public void openProfile() {
    // An index of -1 is treated as the first photo.
    if(currentIndex == -1) {
      currentIndex = 0;
    }

    if(matchList == null || matchList.isEmpty() || currentIndex >= matchList.size()) {
      return;
    }

    Intent intent = new Intent();

    try {
      MatchItem item;
      if(showingCurrent) {
        item = currentItem;
      } else {
        item = (MatchItem) matchList.get(((Integer) positionIndexMap.get(currentIndex + 1)).intValue());
      }

      // Lets onResume hide the progress bar when the profile screen closes.
      returnedFromProfile = true;

      intent.putExtra("uid", item.title);
      intent.putExtra("isMatchBtnEnable", item.visible);
      intent.putExtra("sex", item.description);
      intent.putExtra("src", SourceType.MATCH);
      intent.putExtra("matchSrc", SourceType.MATCH);
      intent.putExtra("profileSrc", SourceType.MATCH);
      intent.setClass(this, com.cyvaza.activity.match.ProfileActivity.class);
      startActivityForResult(intent, 1000);
    } catch(Exception ex) {
      handler.sendEmptyMessage(33);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result data without a "sended" extra defaults to true and re-enables the OK button; null
    // data only reaches super.
    if(data == null) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      boolean sended = data.getBooleanExtra("sended", true);

      if(showingCurrent) {
        activeItem = currentItem;
      } else {
        activeItem = (MatchItem) matchList.get(((Integer) positionIndexMap.get(currentIndex + 1)).intValue());
      }

      activeItem.visible = sended;
      okButton.setEnabled(activeItem.visible);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.match);

    touchListener = new ZoomImageTouchListener(this);

    int screenWidth = StreamUtils.getScreenWidth(this);
    int screenHeight = StreamUtils.getScreenHeight(this);

    this.screenWidth = screenWidth;
    // The photo decode height is the screen height less 50.
    imageHeight = screenHeight - 25 - 25;

    portraitImage = (ImageView) findViewById(R.id.match_portrait_image);

    UserStore userStore = AppServices.getInstance().getConfigManager();

    // Users with a stored profile use the cached endpoint and get userId; the others use the
    // search endpoint.
    requestPathPrefix = "fast_getid_cached.php?";

    if(userStore == null || userStore.getCurrentUser() == null) {
      requestPathPrefix = "fast_getid_search.php?";
    } else {
      userId = userStore.getCurrentUser().userId;
    }

    StringBuffer sb = MatchHelper.buildRequestParams(self);
    // baseUrl is copied before the cursor is appended, so requestData can add later cursors.
    baseUrl = new StringBuffer(sb);

    sb.append("&cursor=0");

    progressLayout = (LinearLayout) findViewById(R.id.sendLuck_progressbar);
    // The progress bar stays visible until the first photo is shown.
    progressLayout.setVisibility(View.VISIBLE);
    progressLayout.setOnTouchListener(new TouchBlockListener(this));

    payDialog = new SmsPayDialog(this);

    userListLoader.setHandler(handler);
    imageLoader.setHandler(handler);

    portraitImage.setClickable(true);
    portraitImage.setOnTouchListener(touchListener);
    portraitImage.setOnClickListener(new RefreshClickListener(this));
    nextButton = (Button) findViewById(R.id.match_button_next);
    nextButton.setOnClickListener(new ExpandClickListener(this));
    okButton = (Button) findViewById(R.id.match_button_ok);
    okButton.setOnClickListener(new NextProfileClickListener(this));
    Object object = resultHandler.parseText(self, new String[] {
      requestPathPrefix, sb.toString()
    }, "REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
    dataRequestId = object;

    new PhotoCheckTask(handler).checkPhotoDate(self);
  }

  @Override
  public Dialog onCreateDialog(int dialog) {
    Dialog result = createDialog(dialog);
    return result;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    eventService.removeListener(this, "com.cyvaza.http.ConnectionError");
    eventService.removeListener(this, "NETWORK_CONNECTION_ON");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back while waiting cancels the wait instead of leaving. The index moves back two, the photo
    // and item there are loaded, then the index moves forward one. For example, from 5 it loads
    // slot 3 and ends at 4; from 1 it ends at 0, the first photo.
    if(keyCode == KeyEvent.KEYCODE_BACK && progressLayout.getVisibility() == View.VISIBLE) {
      needsRefresh = true;
      try {
        if(currentIndex >= 2) {
          --currentIndex;
          --currentIndex;
          currentBitmap = loadBitmap((String) loadedUrls.get(currentIndex));
          currentItem = (MatchItem) matchList.get(((Integer) positionIndexMap.get(currentIndex + 1)).intValue());
          currentIndex++;
        } else if(currentIndex == 1) {
          --currentIndex;
        }
      } catch(Exception ex) {
        hideProgress();
      }
      // Runs on both paths, so the back key always ends the wait even when the lookup above
      // throws.
      hideProgress();
      return true;
    } else if(keyCode == KeyEvent.KEYCODE_MENU) {
      ((MainTab) getParent()).openOptionsMenu();
      return true;
    } else {
      // Other keys return false so default handling runs; the menu key above needs the parent to
      // be a MainTab.
      return false;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pending downloads are cancelled here and reissued under new ids in onResume.
    active = false;
    cancelLeftRequests();
    visible = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Network listeners are registered on every resume.
    eventService.addListener(this, "com.cyvaza.http.ConnectionError");
    eventService.addListener(this, "NETWORK_CONNECTION_ON");
    active = true;
    needsRefresh = true;
    if(returnedFromProfile) {
      progressLayout.setVisibility(View.GONE);
      returnedFromProfile = false;
    }
    resumeLeftRequests();
    visible = true;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

}
