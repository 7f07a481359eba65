/*
 * Shows other users found inside the visible map rectangle and lets the user message them all at
 * once. onCreate centers the map and calls loadNearbyUsers, which sends a paged request.
 * onResponse tags each reply by comparing its id with dataRequestId or sendRequestId and posts it
 * to FriendsOnMapHandler, which parses the users, builds the pin overlay and calls
 * loadMarkerImages. friends and overlayItems share indices, and pageIndex counts pages of the
 * current view; the touch and zoom listeners reset it. sendToRecentFriends keeps a local table of
 * recipients so that each user is messaged at most once per seven days.
 */
package com.cyvaza.activity.square.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.Splash;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.util.BitmapCache;
import com.cyvaza.util.MsgDbHelper;
import com.cyvaza.util.StreamUtils;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsOnMap extends MapActivity implements EventListener, StreamHandler, ResponseListener {

    protected MapView mapView;
    protected Button myLocationButton;
    protected Button sendToGroupButton;
    protected Button nextGroupButton;
    protected MapController mapController;
    protected GeoPoint centerPoint;
    protected GeoPoint topRightPoint;
    protected GeoPoint bottomLeftPoint;
    protected ProgressDialog progressDialog;
    /**
     * The page last requested for the current rectangle. loadNearbyUsers pre-increments it, so the
     * first request after a reset to 0 asks for page 1.
     */
    protected int pageIndex = 0;
    protected Context context;
    protected UserInfo userInfo;
    protected MyLocationOverlay myLocationOverlay;
    protected ImageLoader dataStore;
    protected MatchItemOverlay pinOverlay;
    /**
     * Read once at construction. onCreate uses it for the start center and to decide whether to
     * show the my-location pin.
     */
    protected Location lastLocation;
    protected ResultHandler requestManager;
    protected UserStore locationService;
    protected EventBus connectionNotifier;
    /**
     * Ids returned by requestManager.parseText, compared in onResponse to tell a user search reply
     * from a send reply.
     */
    protected Object dataRequestId;
    protected Object sendRequestId;
    protected HashMap cache;
    protected BitmapCache imageFetcher;
    protected List overlayItems;
    protected Logger logger;
    protected Handler handler;
    private View.OnClickListener clickListener;

    ArrayList friends;

    public FriendsOnMap() {
        super();
        pageIndex = 0;
        context = this;
        lastLocation = AppServices.getInstance().getLocationHub().getLocation();
        requestManager = AppServices.getInstance().getMessageRouter();
        locationService = AppServices.getInstance().getConfigManager();
        cache = new HashMap();
        imageFetcher = new BitmapCache();
        overlayItems = new ArrayList();
        logger = LoggerFactory.getLogger(getClass());
        handler = new FriendsOnMapHandler(this);
        clickListener = new FriendsOnMapClickListener(this);

        friends = new ArrayList();
    }

    /**
     * Expects a JSON object whose "node" member maps each user id to an object with nickname, sex,
     * avatar and a loc object holding lat and lng. The list is cleared first. If a JSONException
     * is thrown, users parsed before it stay in the list and the rest are dropped.
     */
    protected void parseFriends(String source) {
        friends.clear();
        try {
            JSONObject jsonObject = new JSONObject(source);
            JSONObject node = jsonObject.getJSONObject("node");
            for (Iterator iter = node.keys(); iter.hasNext();) {
                String key = (String) iter.next();
                JSONObject friendJSONObject = node.getJSONObject(key);
                MapItemInfo friend = new MapItemInfo();
                friend.uid = key;
                friend.nickname = friendJSONObject.getString("nickname");

                // avatarUrl holds the sex value here; loadMarkerImages compares it with "m" to
                // pick the fallback pin.
                friend.avatarUrl = friendJSONObject.getString("sex");

                // address holds the avatar value. It serves as the image key in loadMarkerImages
                // and as the overlay snippet that applyMarkerBitmap matches.
                friend.address = friendJSONObject.getString("avatar");
                friend.latitude = friendJSONObject.getJSONObject("loc").getDouble("lat");
                friend.longitude = friendJSONObject.getJSONObject("loc").getDouble("lng");
                friends.add(friend);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds overlayItems so that index i matches friends index i, which loadMarkerImages relies
     * on. Coordinates become microdegrees truncated toward zero: latitude 39.9123456 gives
     * 39912345.
     */
    final void buildOverlayItems() {
        if (friends.size() < 0) {
            return;
        }
        int count = friends.size();
        overlayItems.clear();
        for (int i = 0; i < count; i++) {
            MapItemInfo friend = (MapItemInfo) friends.get(i);
            GeoPoint point = new GeoPoint((int) (friend.latitude * 1e6), (int) (friend.longitude * 1e6));
            // The title is the user id and the snippet is the avatar value, so users with the same
            // avatar value share marker updates.
            OverlayItem item = new OverlayItem(point, friend.uid, friend.address);
            overlayItems.add(item);
        }
        logger.debug("FriendsOnMap:parseOverlayItems itemList.size=" + overlayItems.size());
    }

    /**
     * Uses the map's current projection, so it needs mapView, which is only set in onCreate.
     */
    protected GeoPoint pixelToGeoPoint(int x, int y) {
        return mapView.getProjection().fromPixels(x, y);
    }

    /**
     * Builds a JSON object keyed by list position: users "a" and "b" give keys "0" and "1" mapped
     * to "a" and "b". Returns null for a null or empty list. An id that fails to insert is printed
     * and skipped.
     */
    protected String toIdJson(ArrayList items) {
        String result = null;
        if (items != null && items.size() != 0) {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0, j = items.size(); i < j; i++) {
                try {
                    jsonObject.put(String.valueOf(i), ((MapItemInfo) items.get(i)).uid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = jsonObject.toString();
        }
        return result;
    }

    /**
     * Messages every user from the last search who has not been messaged in the past seven days,
     * and records each new recipient in sendAllMsg. Rows whose sendTime is 604800000 ms (7 × 24 ×
     * 3600 × 1000) or more before now are deleted first. So a user last messaged eight days ago is
     * sent to again, while one from three days ago is skipped. If nobody is new, a toast says so
     * and no request is sent.
     */
    public void sendToRecentFriends() {
        ArrayList items = new ArrayList();
        MsgDbHelper dbHelper = new MsgDbHelper(context, "cyvaza", null, 1);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long currentTime = new Date().getTime();

        database.execSQL("delete from sendAllMsg where " + currentTime + "-sendTime>=604800000");
        Cursor cursor;
        cursor = database.rawQuery("select * from sendAllMsg", null);
        MapItemInfo friendItemInfo = new MapItemInfo();
        HashSet set = new HashSet();
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a copy of a blank template, filled with the id, the nickname
                // decoded from UTF-8 bytes, and the send time.
                MapItemInfo item = (MapItemInfo) friendItemInfo.clone();
                item.uid = cursor.getString(cursor.getColumnIndex("_id"));
                int index = cursor.getColumnIndex("nickName");
                item.nickname = new String(cursor.getBlob(index), "UTF-8");
                item.timestamp = cursor.getLong(cursor.getColumnIndex("sendTime"));
                set.add(item);
            }
        } catch (Exception e) {
            logger.error("sqlite error:", e);
        } finally {
            cursor.close();
        }
      database.beginTransaction();
      try {

        for (Object item : friends) {
          MapItemInfo info = (MapItemInfo) item;
          // A user counts as new only if adding it grows the set, meaning no equal entry was read
          // from the table or added earlier in this loop.
          int size = set.size();
          set.add(info);
          if (set.size() != size) {
            // The values are inserted by position, so they fill the table's columns in declared
            // order; the read above expects them under _id, nickName and sendTime.
            Object args[] = new Object[] { new String(info.uid.getBytes(), "UTF-8"),
                new String(info.nickname.getBytes(), "UTF-8"), new Long(new Date().getTime()) };
            database.execSQL("insert into sendAllMsg values (?,?,?)", args);
            items.add(info);
          }
        }
      } catch (Exception e) {
        logger.error("exec sql error:", e);
      }
      database.setTransactionSuccessful();
      database.endTransaction();
      database.close();
        if (items.size() != 0) {
            sendMessages(items);
        } else {
            Toast.makeText(context, R.string.send_all_sent_recently, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the reply to either request, reads the whole body into a string and hands it to the
     * handler, so parsing and UI work run on the handler's thread. A reply matching neither id
     * keeps what 0, which the handler only uses to dismiss the progress dialog.
     */
    public void onResponse(Object reqId, InputStream stream) throws IOException {
        requestManager.setResult(reqId);
        String source = new String(StreamUtils.readBytes(stream));
        Message message = new Message();
        message.obj = source;
        if (reqId.equals(dataRequestId)) {
            message.what = 1;
        }
        if (reqId.equals(sendRequestId)) {
            message.what = 2;
        }
        handler.sendMessage(message);
    }

    public void onEvent(Object obj, String type) {
    }

    /**
     * Sets the bitmap as the marker of every overlay item whose snippet equals the given avatar
     * value, so several users with that value all get it.
     */
    protected void applyMarkerBitmap(String address, Bitmap bitmap) {
        for (Object itemObject : overlayItems) {
            OverlayItem item = (OverlayItem) itemObject;
            if (item.getSnippet().equals(address)) {
                item.setMarker(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * Requests the next page of users inside the rectangle between the screen's top-right and
     * bottom-left corners, converted to map coordinates. For user 42 on page 1 the query reads
     * uid=42&topRight={"lng":116.5,"lat":40.1}&bottomLeft={"lng":116.2,"lat":39.8}&p=1. The reply
     * returns through onResponse as message 1, which also dismisses this cancelable dialog.
     */
    protected void loadNearbyUsers() {
        progressDialog = ProgressDialog.show(context, "", getString(R.string.reading_data));
        progressDialog.setCancelable(true);
        topRightPoint = pixelToGeoPoint(StreamUtils.getScreenWidth(context), 0);
        bottomLeftPoint = pixelToGeoPoint(0, StreamUtils.getScreenHeight(context));
        StringBuffer params = new StringBuffer();
        params.append("uid=").append(userInfo.userId).append("&topRight={").append("\"lng\":").append(
                topRightPoint.getLongitudeE6() / 1E6).append(",\"lat\":").append(topRightPoint.getLatitudeE6() / 1E6)
                .append("}").append("&bottomLeft={").append("\"lng\":").append(bottomLeftPoint.getLongitudeE6() / 1E6)
                .append(",\"lat\":").append(bottomLeftPoint.getLatitudeE6() / 1E6).append("}").append("&p=").append(
                        ++pageIndex);
        dataRequestId = requestManager.parseText(this, new String[] { "geoSearchRectangle.php?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
    }

    /**
     * Turns an avatar stream into a marker. It crops the image to 110×110 and shrinks it to 62×62,
     * then scales it by the screen width over (320 / density) and rounds the corners with radius
     * 5. For a 640-pixel screen at density 2, scale is 640 / 160 = 4, which gives 248×248. reqId
     * must be the avatar value used as the snippet, and pinOverlay must already exist. Any
     * exception, such as a failed decode, is printed and leaves the marker unchanged.
     */
    public void handleStream(Object reqId, InputStream stream) {
        double scale = StreamUtils.getScreenWidth(this) / (320 / StreamUtils.getDensity(this));
        String address = (String) reqId;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            bitmap = StreamUtils.cropBitmap(bitmap, 110, 110);
            bitmap = StreamUtils.scaleBitmap(bitmap, 62, 62);
            int width = (int) (bitmap.getWidth() * scale);
            int height = (int) (bitmap.getHeight() * scale);
            logger.debug("resize width=" + width + " height=" + height + "scale=" + scale);
            bitmap = StreamUtils.scaleBitmap(bitmap, width, height);
            bitmap = StreamUtils.roundCorners(bitmap, 5.0F);
            applyMarkerBitmap(address, bitmap);
            pinOverlay.setItems(overlayItems);
            mapView.postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // SendAll
    protected void sendMessages(ArrayList items) {
        // Sends one request addressed to all given users as the id object from toIdJson. items
        // must not be empty, because toIdJson would return null. The reply returns through
        // onResponse as message 2.
        progressDialog = ProgressDialog.show(context, "", getString(R.string.dialog_sending));
        progressDialog.setCancelable(true);
        StringBuffer params = new StringBuffer();
        params.append("from=").append(userInfo.userId).append("&to=").append(toIdJson(items)).append("&clientid=")
                .append(AppServices.getInstance().getStringLookup().getValue("clientID")).append("&src=").append(
                        2);
        sendRequestId = requestManager.parseText(this, new String[] { "msg/dosend_more.php?", params.toString() },
                "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
    }

    /**
     * Asks dataStore for each user's avatar, with this activity as the stream handler. A stream
     * returned at once is applied immediately. Otherwise a pin is chosen by the sex value: pin_man
     * for "m" and pin_woman for anything else. Relies on overlayItems matching friends by index.
     */
    protected void loadMarkerImages() {
        if (friends.size() != 0) {
            int count = friends.size();
            for (int i = 0; i < count; i++) {
                MapItemInfo friend = (MapItemInfo) friends.get(i);
                InputStream inputStream = dataStore.getStream(friend.address, this, "REQUEST_TYPE_DIRECT");
                if (inputStream != null) {
                    handleStream(friend.address, inputStream);
                } else {
                    Drawable drawable;
                    MapItemInfo friendFor = (MapItemInfo) friends.get(i);
                    if (friendFor.avatarUrl.equals("m")) {
                        drawable = getResources().getDrawable(R.drawable.pin_man);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.pin_woman);
                    }
                    ((OverlayItem) overlayItems.get(i)).setMarker(drawable);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_on_map);
        connectionNotifier = AppServices.getInstance().getEventBus();
        userInfo = locationService.getCurrentUser();
        myLocationButton = (Button) findViewById(R.id.btn_my_location);
        sendToGroupButton = (Button) findViewById(R.id.btn_send_to_group);
        nextGroupButton = (Button) findViewById(R.id.btn_next_group);
        myLocationButton.setOnClickListener(clickListener);
        sendToGroupButton.setOnClickListener(clickListener);
        nextGroupButton.setOnClickListener(clickListener);
        mapView = (MapView) findViewById(R.id.map);
        dataStore = AppServices.getInstance().getSession();
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        // With a known location, the map starts there at zoom 8 with a my-location pin. Otherwise
        // it starts at 34° N, 108° E at zoom 1, and the my-location button later recenters there.
        if (lastLocation != null) {
            centerPoint = new GeoPoint((int) (lastLocation.getLatitude() * 1e6),
                    (int) (lastLocation.getLongitude() * 1e6));
            mapController.setCenter(centerPoint);
            mapController.setZoom(8);
            Drawable mylocation = getResources().getDrawable(R.drawable.pin_my_location);
            myLocationOverlay = new MyLocationOverlay(mylocation);
            mapView.getOverlays().add(myLocationOverlay);
        } else {
            centerPoint = new GeoPoint((int) (34 * 1e6), (int) (108 * 1e6));
            mapController.setCenter(centerPoint);
            mapController.setZoom(1);
        }
        // Both listeners reset pageIndex, so a moved or zoomed map is searched again from page 1.
        mapView.setOnZoomChangeListener(new ZoomChangeListener(this));
        mapView.setOnTouchListener(new TouchListener(this));
        // Runs last because the request needs both userInfo and the map's projection.
        loadNearbyUsers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the shared services are not ready, the activity restarts through Splash in a fresh
        // task and finishes, returning before the listener is added.
        if (!AppServices.getInstance().isInitialized()) {
            final Intent i = new Intent();
            i.setClass(getApplicationContext(), Splash.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
            return;
        }
        connectionNotifier.addListener(this, "com.cyvaza.http.ConnectionError");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        connectionNotifier.removeListener(this, "com.cyvaza.http.ConnectionError");
    }

}
