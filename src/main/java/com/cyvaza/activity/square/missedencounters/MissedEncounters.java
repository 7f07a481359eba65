/*
 * Runs for logged-in users only: onCreate sends guests to Login, and otherwise asks the location
 * server for the encounter list. onResponse serves both the list request and the greeting request,
 * tells them apart by their tokens, and reports to the handler with the codes above. loadHeadImage
 * decodes a row's portrait and keeps it under a soft reference keyed by its address. Connection
 * errors arrive over the event bus, but only while the screen is started.
 */
package com.cyvaza.activity.square.missedencounters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The people the user crossed: users whose submitted locations came near the user's own, most
 * encounters first. A tap opens the profile; the button greets everyone listed (dialog 1).
 * Handler codes: 1 list parsed, 2 greeting sent (obj = count), 4 portrait arrived, 5 connection
 * error, 6 unreadable answer.
 */
public class MissedEncounters extends Activity implements ResponseListener, StreamHandler,
		EventListener, AdapterView.OnItemClickListener {
	protected ResultHandler messageRouter = AppServices.getInstance().getMessageRouter();
	protected ImageLoader imageLoader = AppServices.getInstance().getSession();
	protected EventBus eventBus = AppServices.getInstance().getEventBus();
	protected UserInfo userInfo = AppServices.getInstance().getConfigManager().getCurrentUser();
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Holds EncounterItem objects. onResponse replaces the whole list and never edits it in place,
	 * and message 1 builds a new adapter over the new list.
	 */
	List encounterList = new ArrayList();
	MissedEncountersAdapter adapter;
	View loadingView;
	/**
	 * True from onStop until the next onStart.
	 */
	boolean stopped;
	Context context;
	protected ListView listView;
	protected Handler handler = new MissedEncountersHandler(this);
	/** Avatar address to SoftBitmapRef; refs of collected bitmaps come back on referenceQueue. */
	protected HashMap bitmapCache = new HashMap();
	protected ReferenceQueue referenceQueue = new ReferenceQueue();
	/**
	 * Tokens returned by parseText. onResponse compares each reply's token with these by identity
	 * to tell the list reply from the greeting reply.
	 */
	protected Object listRequest;
	protected Object sendRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missed_encounters);
		context = this;
		loadingView = findViewById(R.id.loading);
		loadingView.setOnTouchListener(new TouchBlockListener(this));
		findViewById(R.id.btn_send_to_all).setOnClickListener(new ShowDialogListener(this));
		listView = (ListView) findViewById(R.id.missed_encounters_list);
		listView.setOnItemClickListener(this);
		// A missing or empty user id means nobody is logged in: the Login screen opens and this
		// one finishes before any request is sent.
		if (userInfo == null || userInfo.userId == null || userInfo.userId.equals("")) {
			startActivity(new Intent(this, Login.class));
			finish();
			return;
		}
		// userinfotypes lists exactly the info keys that parseItem reads back from each entry.
		listRequest = messageRouter.parseText(this, new String[] { "missedEncounters.php?",
				"uid=" + userInfo.userId + "&userinfotypes=[2,3,6,100,101,104,112,114,221]" },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
	}

	/** Called on the channel's thread: the list is filled before message 1 hands it to the UI. */
	@Override
	public void onResponse(Object token, InputStream in) throws IOException {
		// The reply is read in full first, so the same text can be logged if it fails to parse.
		String text = new String(StreamUtils.readBytes(in), "UTF-8");
		messageRouter.setResult(token);
		try {
			JSONObject json = new JSONObject(text);
			if (token == listRequest) {
				List list = new ArrayList();
				// A retcode other than 1 yields an empty list rather than an error. A missing
				// retcode throws, and the list request then reports message 6.
				JSONArray array = json.getInt("retcode") == 1 ? json.getJSONArray("encounters") : new JSONArray();
				for (int i = 0; i < array.length(); i++) {
					list.add(parseItem(array.getJSONObject(i)));
				}
				// The list is sorted and then assigned before message 1 is sent, so the UI side
				// only ever sees the finished, ordered list.
				Collections.sort(list, new DescendingValueComparator(this));
				encounterList = list;
				handler.sendEmptyMessage(1);
			} else if (token == sendRequest) {
				// a refused send only hides the loading view
				handler.sendMessage(json.optInt("retcode") == 1
						? handler.obtainMessage(2, Integer.valueOf(json.getInt("sucnum"))) : handler.obtainMessage(5));
			}
		} catch (JSONException e) {
			logger.error("missed encounters answer error: " + text, e);
			// A parse failure is reported as 6 for the list and as 5 for anything else, including
			// the greeting.
			handler.sendEmptyMessage(token == listRequest ? 6 : 5);
		}
	}

	protected EncounterItem parseItem(JSONObject entry) throws JSONException {
		JSONObject info = entry.getJSONObject("info");
		EncounterItem item = new EncounterItem();
		item.uid = entry.getString("uid");
		item.missedCount = entry.getString("count");
		// In seconds.
		item.lastMissedTime = entry.getLong("last");
		item.sex = info.getString("2");
		item.nickname = info.getString("3");
		item.age = info.getInt("6");
		item.workLocation = info.getInt("100");
		item.workSubLocation = info.getInt("101");
		item.education = info.getInt("104");
		item.height = info.getInt("112");
		item.income = info.getInt("114");
		item.avatar = info.getString("221");
		// "service" lists the member's service codes, as in the other people lists; the first is shown
		JSONArray services = info.optJSONArray("service");
		// Without a "service" array the code is 0, which getServiceTypeResId maps to -1, so no
		// label is shown.
		item.serviceType = services == null ? 0 : services.optInt(0);
		return item;
	}

	void showEncounterList() {
		adapter = new MissedEncountersAdapter(this, this, encounterList);
		listView.setAdapter(adapter);
	}

	/** The string of a member service code, or -1 for none. */
	int getServiceTypeResId(int serviceType) {
		// For example, 40 gives the diamond label. Any code not listed gives -1.
		switch (serviceType) {
		case 2:
			return R.string.user_service_type_senior;
		case 40:
			return R.string.user_service_type_diamond;
		case 38:
			return R.string.user_service_type_read_month;
		case 41:
			return R.string.user_service_type_send_month;
		case 48:
			return R.string.user_service_type_video;
		default:
			return -1;
		}
	}

	/** The cached portrait, else the stored one, else a placeholder while it is fetched. */
	void loadHeadImage(ImageView view, int position) {
		EncounterItem item = (EncounterItem) encounterList.get(position);
		SoftBitmapRef ref = (SoftBitmapRef) bitmapCache.get(item.avatar);
		Bitmap bitmap = ref == null ? null : (Bitmap) ref.get();
		// An empty address skips the fetch, so the placeholder is shown. If the loader gives no
		// stream yet, the placeholder is also shown.
		if (bitmap == null && item.avatar.length() > 0) {
			InputStream in = imageLoader.getStream(item.avatar, this, "REQUEST_TYPE_DIRECT");
			if (in != null) {
				bitmap = BitmapFactory.decodeStream(in);
				StreamUtils.closeQuietly(in);
				// Refs whose bitmaps were collected are drained before adding, so dead keys leave
				// the map instead of piling up.
				for (SoftBitmapRef r; (r = (SoftBitmapRef) referenceQueue.poll()) != null;) {
					bitmapCache.remove(r.key);
				}
				bitmapCache.put(item.avatar, new SoftBitmapRef(this, item.avatar, bitmap, referenceQueue));
			}
		}
		if (bitmap == null) {
			// Any sex other than "m" gets the female placeholder.
			view.setImageResource("m".equals(item.sex) ? R.drawable.default_male_portrait_loading_big
					: R.drawable.default_female_portrait_loading_big);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	@Override
	public void handleStream(Object key, InputStream in) {
		// The stream is ignored here. The message only prompts the UI, and loadHeadImage fetches
		// the portrait through the loader itself.
		handler.sendEmptyMessage(4);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return new AlertDialog.Builder(this).setMessage(R.string.if_send_match_to_all_encounters)
					.setPositiveButton(R.string.ok, new DialogConfirmListener(this))
					.setNegativeButton(R.string.cancel, null).create();
		}
		return super.onCreateDialog(id);
	}

	/** Greets everyone listed in one msg/dosend_more.php request; message 2 tells how many got it. */
	void onDialogConfirmed() {
		// An empty list sends no request and leaves the loading view hidden.
		if (encounterList.size() == 0) {
			return;
		}
		JSONObject to = new JSONObject();
		try {
			for (int i = 0; i < encounterList.size(); i++) {
				// Builds an object keyed by position: two items give {"0":"uidA","1":"uidB"}, and
				// its JSON text is appended to the query without URL encoding.
				to.put(String.valueOf(i), ((EncounterItem) encounterList.get(i)).uid);
			}
		} catch (JSONException e) {
			logger.error("uid list error", e);
		}
		loadingView.setVisibility(View.VISIBLE);
		// src=2 is the batch source that the search and neighbour lists also send. The reply comes
		// back to onResponse under sendRequest.
		sendRequest = messageRouter.parseText(this, new String[] { "msg/dosend_more.php?",
				"from=" + userInfo.userId + "&to=" + to + "&clientid="
						+ AppServices.getInstance().getStringLookup().getValue("clientID") + "&src=2" },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position indexes encounterList directly, so it must be the list the adapter shows.
		EncounterItem item = (EncounterItem) encounterList.get(position);
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("uid", item.uid);
		intent.putExtra("sex", item.sex);
		startActivity(intent);
	}

	@Override
	public void onEvent(Object source, String event) {
		// This is registered only between onStart and onStop, and any connection error in that
		// time becomes message 5.
		if (event.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		eventBus.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		eventBus.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the list request with the router, as onResponse does, and cancels each portrait
		// fetch registered with this screen.
		messageRouter.setResult(listRequest);
		for (int i = 0; i < encounterList.size(); i++) {
			imageLoader.cancel(((EncounterItem) encounterList.get(i)).avatar, this);
		}
	}
}
