/*
 * Backs a paged list of people-search results. getView calls loadMore, which sends a request for
 * the next page once fewer than 10 rows remain below the shown position. onResponse parses the
 * reply into SearchResultItem objects and posts them to SearchResultHandler, which appends them on
 * the handler's thread. While more pages may exist, a trailing footer row shows either the refresh
 * footer or, after a connection error, a get-more button. setActivity and setSearchParams must be
 * called before the list is shown. unregister removes the event-bus listeners added by the
 * constructor.
 */
package com.cyvaza.activity.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.ServiceTypeHelper;
import com.cyvaza.activity.WorkLocationHelper;
import com.cyvaza.activity.search.query.QueryBuilder;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.BitmapCache;
import com.cyvaza.util.ImageLoader;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultAdapter extends BaseAdapter implements
		View.OnClickListener, EventListener, ResponseListener {

	protected Logger logger = LoggerFactory.getLogger(SearchResultAdapter.class);
	protected List items = new ArrayList();
	protected QueryBuilder searchParams;
	protected int page;
	protected SearchPeople activity;
	/**
	 * Token of the request in flight, or null when none is pending. loadMore sends nothing while
	 * it is set, and onResponse drops any reply whose token is not this exact object.
	 */
	protected Object pendingRequest;
	protected boolean paused;
	protected ResultHandler requestService;
	protected ResultHandler imageService;
	protected DataStore dataService;
	protected Handler handler;
	/**
	 * True while another page may exist. It adds the footer row to getCount and lets loadMore send
	 * requests; it is cleared when a page parses to null.
	 */
	protected boolean hasMore;
	/**
	 * Set after a connection error. It selects the get-more footer and stops getView from calling
	 * loadMore until the button or a network-on event clears it.
	 */
	protected boolean loadingMore;
	protected View refreshFooterView;
	protected View getMoreView;
	protected BitmapCache userInfoLoader;
	protected ImageLoader imageLoader;
	protected Bitmap maleDefaultBitmap;
	protected Bitmap femaleDefaultBitmap;
	protected Drawable onlineIcon;
	protected Drawable offlineIcon;

	/**
	 * Scratch builders shared by several methods. Each method resets them and returns a new
	 * String, so callers never see a builder's later contents.
	 */
	protected StringBuilder textBuilder = new StringBuilder();
	protected StringBuilder indexBuilder = new StringBuilder();
	protected boolean disposed;

	/**
	 * The handler is created here without a looper argument, so it posts to the thread that builds
	 * the adapter; that should be the thread that owns the list.
	 */
	public SearchResultAdapter() {
		requestService = AppServices.getInstance().getMessageRouter();
		imageService = AppServices.getInstance().getPushManager();
		dataService = AppServices.getInstance().getDataStore();
		handler = new SearchResultHandler(this);
		userInfoLoader = new BitmapCache();
		hasMore = true;
		imageLoader = new ImageLoader();
		AppServices.getInstance().getEventBus().addListener(this, "com.cyvaza.http.ConnectionError");
		AppServices.getInstance().getEventBus().addListener(this, "NETWORK_CONNECTION_ON");
		page = 0;
		disposed = false;
	}

	protected View inflateLayout(int resId, ViewGroup parent) {
		return ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				resId, parent, false);
	}

	/**
	 * Chooses the footer by loadingMore. Each footer view is inflated once and cached, and the
	 * get-more button routes clicks to this adapter's onClick.
	 */
	protected View getFooterView(ViewGroup parent) {
		if (loadingMore) {
			if (getMoreView == null) {
				getMoreView = inflateLayout(R.layout.get_more, parent);
				getMoreView.setFocusableInTouchMode(false);
				Button button = (Button) getMoreView
						.findViewById(R.id.get_more);
				button.setOnClickListener(this);
			}
			return getMoreView;
		}

		if (refreshFooterView == null) {
			refreshFooterView = inflateLayout(R.layout.refresh_footer, parent);
		}
		refreshFooterView.setFocusableInTouchMode(false);
		return refreshFooterView;
	}

	/**
	 * Returns null if any required key is missing or has the wrong type, and parseUserMap then
	 * skips that user. The "dis" and "service" keys are optional. Matching is enabled when there
	 * is no current user or the sexes differ ignoring case; e.g. self "m" and item "F" gives true.
	 */
	protected SearchResultItem parseUser(JSONObject json) {
		SearchResultItem item = null;
		try {
			item = new SearchResultItem();
			UserInfo selfInfo = AppServices.getInstance()
					.getConfigManager().getCurrentUser();

			item.sex = json.getString(intToString(2));
			if (selfInfo != null) {
				item.matchEnabled = !selfInfo.sex.equalsIgnoreCase(item.sex);
			} else {
				item.matchEnabled = true;
			}
			item.nickname = json.getString("3");
			item.age = json.getInt(intToString(114));
			item.height = json.getInt(intToString(112));
			try {
				// Any failure here, not only JSONException, leaves distance null instead of
				// dropping the user.
				item.distance = json.getString("dis");
			} catch (Exception e) {
				item.distance = null;
			}
			item.avatarUrl = json.getInt(intToString(6));
			item.marriageStatus = json.getInt(intToString(104));
			item.education = json.getInt(intToString(100));
			item.income = json.getInt(intToString(101));
			item.onlineStatus = json.getInt(intToString(206));
			item.city = json.getString(intToString(221));
			if (json.has("service")) {
				item.services = json.getJSONArray("service");
			}
		} catch (JSONException e) {
			logger.error("error on parse server response: "
					+ json.toString(), e);
			return null;
		}

		return item;
	}

	protected String buildSummary(SearchResultItem user) {
		Resources resources = activity.getResources();
		String ageHeight = String.format(
				resources.getString(R.string.age_height), user.avatarUrl,
				user.height);

		int educationIndex = WorkLocationHelper.indexOfWorkLocationCode(
				activity, String.valueOf(user.education));
		int incomeIndex = WorkLocationHelper.indexOfWorkLocationName(activity,
				educationIndex, String.valueOf(user.income));

		textBuilder.setLength(0);
		textBuilder.append(ageHeight);
		textBuilder.append("\n");
		textBuilder.append(WorkLocationHelper.getWorkLocationName(activity,
				educationIndex));
		textBuilder.append(WorkLocationHelper.getWorkLocationNameByCode(
				activity, educationIndex, incomeIndex, false));
		return textBuilder.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 and parses it. On any read or parse error it logs and
	 * returns null, which the handler treats as no more results.
	 */
	protected List parseStream(InputStream stream) {
		String map = null;
		List list = null;
		try {
			byte[] bytes = StreamUtils.readBytes(stream);
			map = new String(bytes, "UTF-8");
			list = parseResponse(map);
		} catch (Exception e) {
			logger.error("error while reading data from socket: "
					+ map, e);
		}
		return list;
	}

	/**
	 * Expects a top-level "num" count followed by a map of user objects keyed by id. When num is
	 * above 0, it takes the text after the first ":{" and drops the final character. It splits
	 * that text on "},", then wraps each piece back into a one-user object and parses it. This
	 * relies on "}," occurring only between user entries. An empty result returns null rather than
	 * an empty list.
	 */
	protected List parseResponse(String map) throws JSONException {
		StringBuilder mapStringBuilder = new StringBuilder(map);
		JSONObject mapObject = new JSONObject(mapStringBuilder.toString());
		List users = new ArrayList();

		int count = mapObject.getInt("num");

		if (count > 0) {

			// split the user map into one JSON object per user
			int userMapStart = mapStringBuilder.indexOf(":{");
			int userMapEnd = mapStringBuilder.length() - 1;
			String userMapString = mapStringBuilder.substring(userMapStart + 2,
					userMapEnd);

			String[] userStrings = userMapString.split("\\},");
			for (String s : userStrings) {
				mapStringBuilder.setLength(0);
				// Rewraps one piece; e.g. the piece "7":{"a":1 becomes {"7":{"a":1}}.
				mapStringBuilder.append("{").append(s).append("}}");
				List userList = parseUserMap(mapStringBuilder.toString());
				if (userList != null) {
					users.addAll(userList);
				}
			}
		}

		return users.size() > 0 ? users : null;
	}

	/**
	 * Clears results and paging. Because page is reset to 0 and loadMore pre-increments it, the
	 * next request asks for page 1. Nulling pendingRequest makes any reply to the old request
	 * ignored.
	 */
	public void reload() {
		page = 0;
		this.pendingRequest = null;
		this.items.clear();
		hasMore = true;
		loadingMore = false;
		imageLoader.clear();
		imageLoader.restart();
		this.notifyDataSetChanged();
	}

	/**
	 * Sends a request only when none is pending, the adapter is not paused, and more pages may
	 * exist. It fires when fewer than 10 loaded rows remain below position; e.g. 40 items at
	 * position 31 leaves 9, so page 2 is requested with a page size of 20.
	 */
	protected void loadMore(int position) {
		if (this.pendingRequest != null) {
			return;
		}

		if (paused) {
			return;
		}

		if (!hasMore) {
			return;
		}

		if (items.size() - position < 10) {
			searchParams.setPage(++page);
			searchParams.setPageSize(20);

			String rules = searchParams.build();
			// This token is compared against replies in onResponse, and replies to any other
			// request are ignored.
			Object request = requestService.parseText(this, new String[] {
					"geoSearchMain.php?", rules }, "REQUEST_TYPE_DATA",
					"SERVER_TYPE_LOCATION");
			this.pendingRequest = request;
		}
	}

	/**
	 * Must be called before any view is built, because inflation, resources and click handling all
	 * go through activity.
	 */
	public void setActivity(SearchPeople activity) {
		this.activity = activity;
		imageLoader.setResources(activity.getResources());
		imageLoader.resume();
	}

	public void setSearchParams(QueryBuilder searchParams) {
		this.searchParams = searchParams;
	}

	/**
	 * The loading portrait is decoded lazily and cached once per sex; any value other than "m"
	 * uses the female image. The placeholder is set before imageLoader.load, so a recycled row
	 * never shows the previous user's image while the new one loads. The match button carries the
	 * uid as its tag for the activity's click handler.
	 */
	protected void bindViewHolder(SearchResultViewHolder holder,
			SearchResultItem item) {
		Bitmap defaultPortrait;
		if(item.sex.equals("m")) {
			if(maleDefaultBitmap == null) {
				maleDefaultBitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.default_male_portrait_loading_big);
			}
			defaultPortrait = maleDefaultBitmap;
		} else {
			if (femaleDefaultBitmap == null) {
				femaleDefaultBitmap = BitmapFactory.decodeResource(
						activity.getResources(), R.drawable.default_female_portrait_loading_big);
			}
			defaultPortrait = femaleDefaultBitmap;
		}
			
		holder.headImage.setImageBitmap(defaultPortrait);
		logger.debug("mine... thumbnail for: " + item.nickname + "; url:" + item.city);
		imageLoader.load(holder.headImage, item.city);

		if (item.onlineStatus == 0) {
			if(offlineIcon == null)
				offlineIcon = activity.getResources().getDrawable(R.drawable.icon_search_offline);
			holder.onlineBadge.setImageDrawable(offlineIcon);
		} else {
			if(onlineIcon == null)
				onlineIcon = activity.getResources().getDrawable(R.drawable.icon_search_online);
			holder.onlineBadge.setImageDrawable(onlineIcon);
		}
		holder.nameView.setText(item.nickname);

		holder.summaryView.setText(buildSummary(item));
		holder.locationView.setText(buildLocation(item));

		holder.photoView.setText(buildPhotoText(item));

		holder.matchButton.setEnabled(item.matchEnabled);
		holder.matchButton.setOnClickListener(activity);
		holder.matchButton.setTag(item.uid);

		String serviceName = ServiceTypeHelper.getServiceTypeName(
				item.services, activity);
		// The service line is hidden when no service name resolves, so a recycled row does not
		// keep a stale label.
		if (serviceName != null) {
			holder.serviceView.setVisibility(View.VISIBLE);
			holder.serviceView.setText(serviceName);
		} else {
			holder.serviceView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(Object request, InputStream stream) {
		List users;
		Message msg = null;
		if (this.pendingRequest == request) {
			users = parseStream(stream);
			msg = handler.obtainMessage(0);
			msg.obj = users;
			this.pendingRequest = null;
		}

		if (msg != null) {
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onEvent(Object eventSource, String event) {
		if (event.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendMessage(handler.obtainMessage(2));
		}

		if (event.equals("NETWORK_CONNECTION_ON")) {
			handler.sendMessage(handler.obtainMessage(4));
		}
	}

	/**
	 * Compares with equals, so the collection must hold boxed Long ids to match. No refresh is
	 * triggered here; rows change on the next notify.
	 */
	public void disableItemsIn(Collection users) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			SearchResultItem item = (SearchResultItem) it.next();
			if (users.contains(item.uid)) {
				item.matchEnabled = false;
			}
		}
	}

	/**
	 * When scrolling stops, the list is refreshed so visible rows are rebound with the loader's
	 * scrolling flag off.
	 */
	public void setScrolling(boolean scrolling) {
		imageLoader.scrolling = scrolling;
		if (!scrolling) {
			this.notifyDataSetChanged();
		}
		logger.debug("setScrolling: " + scrolling);
	}

	protected View createItemView(ViewGroup parent) {

		LayoutInflater infla = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = infla
				.inflate(R.layout.search_result_item, parent, false);
		SearchResultViewHolder holder = new SearchResultViewHolder(this);
		holder.headImage = (ImageView) view
				.findViewById(R.id.search_result_cell_head_image);
		holder.onlineBadge = (ImageView) view
				.findViewById(R.id.search_result_cell_online_image);
		holder.nameView = (TextView) view
				.findViewById(R.id.search_result_cell_text0);
		holder.summaryView = (TextView) view
				.findViewById(R.id.search_result_cell_text1);
		holder.locationView = (TextView) view
				.findViewById(R.id.search_result_cell_text2);
		holder.photoView = (TextView) view
				.findViewById(R.id.search_result_cell_text3);
		holder.matchButton = (Button) view
				.findViewById(R.id.search_result_cell_match_button);
		holder.serviceView = (TextView) view
				.findViewById(R.id.search_result_cell_service_type);

		view.setTag(holder);

		return view;
	}

	/**
	 * Returns a new String, so reusing indexBuilder does not affect earlier results.
	 */
	protected String intToString(int keyIndex) {
		indexBuilder.setLength(0);
		indexBuilder.append(keyIndex);
		return indexBuilder.toString();
	}

	protected String buildLocation(SearchResultItem user) {
		textBuilder.setLength(0);
		textBuilder
				.append(OptionLookup.getEducationText(activity,
						user.marriageStatus));
		textBuilder.append('|');
		textBuilder.append(OptionLookup.getIncomeText(activity, user.age));
		return textBuilder.toString();
	}

	/**
	 * Each key is a user id parsed as a Long; users that fail parseUser are skipped. A malformed
	 * piece returns null, and parseResponse then adds nothing for it. A non-numeric key raises
	 * NumberFormatException, which parseStream's catch turns into a null page.
	 */
	protected List parseUserMap(String map) {
		List list = new ArrayList();
		try {
			JSONObject mapObject = new JSONObject(map);
			Iterator it = mapObject.keys();
			while (it.hasNext()) {
				String key = (String) it.next();

				JSONObject userObject = mapObject.getJSONObject(key);
				SearchResultItem user = parseUser(userObject);
				if (user == null) {
					continue;
				}
				user.uid = Long.valueOf(key);

				list.add(user);
			}
		} catch (JSONException e) {
			logger.error("error on parse server response: "
					+ map, e);
			list = null;
		}
		return list;
	}

	/**
	 * Removes both bus listeners and sets disposed. The adapter receives no further network events
	 * after this.
	 */
	public void unregister() {
		AppServices.getInstance().getEventBus().removeListener(this, "com.cyvaza.http.ConnectionError");
		AppServices.getInstance().getEventBus().removeListener(this, "NETWORK_CONNECTION_ON");
		disposed = true;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns null for the footer position or beyond.
	 */
	public SearchResultItem getUser(int position) {
		return position < items.size() ? (SearchResultItem) items.get(position)
				: null;
	}

	/**
	 * Shows a distance only when a current user exists and their ifSharedLocation text equals
	 * "true" ignoring case; otherwise it returns empty text.
	 */
	protected String buildPhotoText(SearchResultItem item) {

		UserInfo self = AppServices.getInstance()
				.getConfigManager().getCurrentUser();

		String distance = "";
		if (self != null
				&& self.ifSharedLocation.equalsIgnoreCase("true")) {
			distance = StreamUtils.formatDistance(item.distance,
					activity);
		}

		return distance;
	}

	/**
	 * While paused, loadMore sends nothing and the image loader is paused. resume re-enables both
	 * and refreshes, so the next getView can request again.
	 */
	public void pause() {
		paused = true;
		imageLoader.pause();
	}

	public void resume() {
		paused = false;
		imageLoader.resume();
		this.notifyDataSetChanged();
	}

	/**
	 * A shallow copy: the list is new but the items are the same objects.
	 */
	public List copyItems() {
		return new ArrayList(items);
	}

	/**
	 * Get-more button click: clearing loadingMore lets the next getView call loadMore again and
	 * brings back the refresh footer.
	 */
	@Override
	public void onClick(View v) {
		loadingMore = false;
		imageLoader.restart();
		this.notifyDataSetChanged();
	}

	/**
	 * Adds one footer row while more pages may exist; e.g. 20 items with hasMore gives 21.
	 */
	@Override
	public int getCount() {
		return hasMore ? items.size() + 1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The footer position and an empty list both map to id 0.
		return (items.size() == 0 || (position >= items.size())) ? 0 : position;
	}

	/**
	 * Returns 1 for result rows, 2 for the refresh footer and 3 for the get-more footer. Other
	 * positions fall back to BaseAdapter's type 0, which is why getViewTypeCount adds 3 to the
	 * base count of 1.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemsCount = items.size();
		if (position < itemsCount) {
			return 1;
		} else if (position == itemsCount && hasMore) {
			return loadingMore ? 3 : 2;
		} else {
			return super.getItemViewType(position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Paging is skipped while the get-more footer is showing after an error.
		if (!loadingMore) {
			loadMore(position);
		}

		View view = null;
		if(position == items.size() && hasMore) {
			view = getFooterView(parent);
		} else {
			// A recycled view that is the cached footer has no result holder, so a new item view
			// is built instead. Comparing by identity is enough because each footer view is cached
			// and reused.
			if(convertView == null || convertView == getFooterView(parent)) {
				view = createItemView(parent);
			} else {
				view = convertView;
			}
			
			SearchResultViewHolder holder = (SearchResultViewHolder) view.getTag();
			bindViewHolder(holder, (SearchResultItem) items.get(position));
		}
		return view;
	}
}
