/*
 * Feeds a paged list of nearby users into a list view, with one extra footer row that is either a
 * refresh indicator or, after a connection error, a retry button. getView calls loadNextPage,
 * which asks for the next 20 results when fewer than 10 rows remain below the bound position;
 * onResponse parses the reply and posts it to NeighborsHandler, which appends the items. Portraits
 * come from a bitmap cache or the data store; misses are queued in waitingUrls, fetched through
 * the image dispatcher a few at a time, saved by storeResponse and applied to the waiting
 * ImageViews when the handler gets message 1. setActivity and setSearchParams must be called
 * before the list is shown.
 */
package com.cyvaza.activity.square.neighbors;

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
import com.cyvaza.activity.ServiceTypeHelper;
import com.cyvaza.activity.WorkLocationHelper;
import com.cyvaza.activity.search.query.QueryBuilder;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.BitmapCache;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborsAdapter extends BaseAdapter implements View.OnClickListener,
		EventListener, ResponseListener {
	protected Neighbors activity;
	protected QueryBuilder searchParams;
	protected Logger log = LoggerFactory.getLogger(NeighborsAdapter.class);
	protected List items = new ArrayList();
	/**
	 * Shared by storeResponse, which blocks on it, and downloadBitmap, which only tries it, so a
	 * portrait is not read while these methods are saving one.
	 */
	protected Semaphore imageLoadSemaphore = new Semaphore(1, false);
	/**
	 * Maps each ImageView still showing a placeholder to the portrait url it waits for; a recycled
	 * view is simply re-keyed by the next put.
	 */
	protected Map pendingViews = new ConcurrentHashMap();
	/**
	 * Maps each in-flight image request handle to its url; its size is what limits concurrent
	 * downloads in requestPendingUrls.
	 */
	protected Map requestUrls = new ConcurrentHashMap();
	/**
	 * Handle of the outstanding page request, or null; while it is set no further page is
	 * requested.
	 */
	protected Object pendingRequest;
	/**
	 * Urls not yet requested, newest first, so rows bound most recently are fetched before older
	 * ones.
	 */
	protected List waitingUrls = new LinkedList();
	protected List loadingUrls = new LinkedList();
	protected ResultHandler dataDispatcher = AppServices
			.getInstance().getMessageRouter();
	protected ResultHandler imageDispatcher = AppServices
			.getInstance().getPushManager();
	protected DataStore imageFetcher = AppServices.getInstance().getDataStore();
	protected Handler handler = new NeighborsHandler(this);
	/**
	 * True while more pages may exist; it adds the footer row to getCount.
	 */
	protected boolean hasMore;
	/**
	 * Set after a connection error; it swaps the footer for a retry button and stops page and
	 * image requests until cleared.
	 */
	protected boolean showGetMore;
	protected BitmapCache imageCache;
	/**
	 * While true, failed portrait reads are not retried and stored images do not refresh the list.
	 */
	public volatile boolean updating;
	protected boolean paused;
	/**
	 * Once set by setOffline, portraits are blanked and none are fetched.
	 */
	protected boolean offline;
	protected View getMoreView;
	protected View refreshFooterView;
	/**
	 * Reused by buildSummary and buildLocationInfo; each call clears it and returns a new String,
	 * so its contents never outlive a call.
	 */
	protected StringBuilder textBuilder;
	/**
	 * Last page requested; it starts at 0 so the first request asks for page 1.
	 */
	protected int pageIndex;
	protected Bitmap maleDefaultBitmap;
	protected Bitmap femaleDefaultBitmap;
	protected StringBuilder indexBuilder;
	protected Drawable onlineIcon;
	protected Drawable offlineIcon;

	/**
	 * Registers for connection-error and network-on events, which onEvent turns into handler
	 * messages 2 and 4.
	 */
	public NeighborsAdapter() {
		this.hasMore = true;

		this.imageCache = new BitmapCache();

		AppServices.getInstance().getEventBus()
				.addListener(this, "com.cyvaza.http.ConnectionError");
		AppServices.getInstance().getEventBus()
				.addListener(this, "NETWORK_CONNECTION_ON");
		this.offline = false;

		this.textBuilder = new StringBuilder();

		this.pageIndex = 0;

		this.indexBuilder = new StringBuilder();
	}

	/**
	 * Turns a numeric JSON key into its string form with one reused builder, e.g. 114 gives "114".
	 */
	protected String formatInt(int value) {
		this.indexBuilder.setLength(0);
		this.indexBuilder.append(value);
		return this.indexBuilder.toString();
	}

	protected String buildDistance(NeighborItem item) {
		// Distance is only shown when the current user shares the location
		UserInfo currentUser = AppServices.getInstance()
				.getConfigManager().getCurrentUser();
		// With no current user the distance is hidden as well.
		if ((currentUser != null)
				&& (currentUser.ifSharedLocation.equalsIgnoreCase("true")))
			return StreamUtils.formatDistance(item.distance,
					this.activity);
		return "";
	}

	/**
	 * Builds two lines: the formatted age and height, then the work location name joined directly
	 * to its sub-location name. The sub-location index is looked up within the location index, so
	 * both names depend on the first lookup.
	 */
	protected String buildSummary(NeighborItem item) {
		String ageHeight = String.format(this.activity.getResources().getString(
				R.string.age_height), new Object[] { Integer.valueOf(item.age),
				Integer.valueOf(item.height) });
		int locationIndex = WorkLocationHelper.indexOfWorkLocationCode(
				this.activity, String.valueOf(item.workLocation));
		int subLocationIndex = WorkLocationHelper.indexOfWorkLocationName(this.activity, locationIndex,
				String.valueOf(item.workSubLocation));
		String locationName = WorkLocationHelper.getWorkLocationName(this.activity, locationIndex);
		String subLocationName = WorkLocationHelper.getWorkLocationNameByCode(this.activity, locationIndex,
				subLocationIndex, false);
		this.textBuilder.setLength(0);
		this.textBuilder.append(ageHeight);
		this.textBuilder.append("\n");
		this.textBuilder.append(locationName);
		this.textBuilder.append(subLocationName);
		return this.textBuilder.toString();
	}

	/**
	 * Returns the education text and the income text joined by a '|'.
	 */
	protected String buildLocationInfo(NeighborItem item) {
		this.textBuilder.setLength(0);
		this.textBuilder.append(OptionLookup.getEducationText(this.activity,
				item.education));
		this.textBuilder.append('|');
		this.textBuilder.append(OptionLookup.getIncomeText(this.activity,
				item.income));
		return this.textBuilder.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 JSON; any read or parse failure is logged and gives null,
	 * which the handler treats as the end of the list.
	 */
	protected List parseList(InputStream in) {
		List list = null;
		try {
			byte[] bytes = StreamUtils.readBytes(in);
			String text = new String(bytes, "UTF-8");
			JSONObject json = new JSONObject(text);
			list = parseResponse(json);
		} catch (Exception e) {
			this.log.error("error while reading data from socket.", e);
		}
		return list;
	}

	/**
	 * Returns null when "num" is 0 or the JSON is malformed, otherwise one item per key under
	 * "node" with the key parsed as the item id. Nodes that parseItem rejects are skipped, so a
	 * page of only bad nodes gives an empty list and paging goes on. A non-numeric key throws
	 * NumberFormatException, which parseList catches, losing the whole page.
	 */
	protected List parseResponse(JSONObject response) {
		ArrayList list = new ArrayList();
		try {
			int num = response.getInt("num");
			if (num == 0)
				return null;
			JSONObject nodes = response.getJSONObject("node");
			Iterator keys = nodes.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				JSONObject node = nodes
						.getJSONObject(key);
				NeighborItem item = parseItem(node);
				if (item == null)
					continue;
				item.id = Long.valueOf(key);
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			this.log.error("error on parse server response: "
					+ response.toString(), e);
			return null;
		}
	}

	/**
	 * Any missing required key makes the whole item null; only "dis" and "service" may be absent.
	 */
	protected NeighborItem parseItem(JSONObject json) {
		try {
			UserInfo currentUser = AppServices.getInstance()
					.getConfigManager().getCurrentUser();
			NeighborItem item = new NeighborItem();
			// Most fields are keyed by numeric codes
			item.sex = json.getString(formatInt(2));
			if (currentUser != null) {
				// Matching is enabled only for users whose sex differs from the current user's;
				// with no current user every item is enabled.
				item.matchEnabled = !currentUser.sex
						.equalsIgnoreCase(item.sex);
			} else {
				item.matchEnabled = true;
			}
			item.name = json.getString("3");
			item.income = json
					.getInt(formatInt(114));
			item.height = json
					.getInt(formatInt(112));
			try {
				item.distance = json
						.getString("dis");
			} catch (Exception e) {
				item.distance = null;
			}
			item.age = json.getInt(formatInt(6));
			item.education = json
					.getInt(formatInt(104));
			item.workLocation = json
					.getInt(formatInt(100));
			item.workSubLocation = json
					.getInt(formatInt(101));
			item.online = json
					.getInt(formatInt(206));
			item.avatarUrl = json
					.getString(formatInt(221));
			if (json.has("service"))
				item.serviceTypes = json
						.getJSONArray("service");
			return item;
		} catch (JSONException e) {
			this.log.error("error on parse server response: "
					+ json.toString(), e);
		}
		return null;
	}

	/**
	 * Requests the next page only when no page request is pending, the adapter is not paused, more
	 * pages may exist and the position is within 10 rows of the end. E.g. with 40 items and two
	 * pages loaded, binding position 31 or later asks for page 3.
	 */
	protected void loadNextPage(int position) {
		if (this.pendingRequest != null)
			return;
		if (this.paused)
			return;
		if (!this.hasMore)
			return;
		if (this.items.size() - position >= 10)
			return;
		this.searchParams.setPage(++(this.pageIndex));
		this.searchParams.setPageSize(20);
		String query = this.searchParams.build();
		// The returned handle is compared with pendingRequest in onResponse to tell the page reply
		// from image replies.
		this.pendingRequest = this.dataDispatcher.parseText(this,
				new String[] { "geoSearchDefaultCondition.php?", query },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
	}

	/**
	 * Unless the url is already in flight, moves it to the front of waitingUrls, removing any
	 * older copy so it appears once, and tries to start downloads. The view is mapped to the url
	 * either way, so a download already under way still reaches it.
	 */
	protected void queueImage(ImageView view, String url) {
		if (!this.requestUrls.containsValue(url)) {
			if (this.waitingUrls.size() > 0)
				this.waitingUrls.remove(url);
			this.waitingUrls.add(0, url);
			requestPendingUrls();
		}
		this.pendingViews.put(view, url);
	}

	protected void removePendingView(ImageView view) {
		this.pendingViews.remove(view);
	}

	/**
	 * Collects every placeholder view waiting for this url and reads the stored image once for all
	 * of them; a null url matches no view and does nothing. If the read yields no bitmap, for
	 * instance because storeResponse holds the semaphore, a retry thread posts the url back after
	 * about 30 ms unless updating is set. On success the views are filled, unmapped and the bitmap
	 * cached.
	 */
	protected void applyImageToViews(String url) {
		Set views = new HashSet();
		Iterator iterator = this.pendingViews.keySet().iterator();
		while (iterator.hasNext()) {
			ImageView view = (ImageView) iterator.next();
			String pendingUrl = (String) this.pendingViews.get(view);
			if (pendingUrl.equals(url))
				views.add(view);
		}
		if (views.size() == 0)
			return;
		Bitmap bitmap = downloadBitmap(url);
		if (bitmap == null) {
			if (!this.updating) {
				ImageRequestThread retry = new ImageRequestThread(this);
				retry.url = url;
				retry.start();
			}
		} else {
			Iterator viewIterator = views.iterator();
			while (viewIterator.hasNext()) {
				ImageView view = (ImageView) viewIterator.next();
				view.setImageBitmap(bitmap);
				this.pendingViews.remove(view);
			}
			this.imageCache.put(url, bitmap);
		}
	}

	/**
	 * Starts downloads from the front of waitingUrls until the number in flight reaches
	 * imageDispatcher.getVersion(); e.g. if that gives 3 and one is in flight, up to two more
	 * start. A null handle leaves the url untracked, so it does not count toward that limit.
	 */
	protected void requestPendingUrls() {
		if (this.showGetMore)
			return;
		if (this.paused)
			return;
		if (this.waitingUrls.size() == 0)
			return;
		while ((this.requestUrls.size() < this.imageDispatcher.getVersion())
				&& (this.waitingUrls.size() > 0)) {
			String url = (String) this.waitingUrls.remove(0);
			this.loadingUrls.add(url);
			Object request = this.imageDispatcher.parseText(this,
					new String[] { url, null },
					"REQUEST_TYPE_DIRECT", null);
			if (request != null)
				this.requestUrls.put(request, url);
		}
	}

	/**
	 * Saves the response body under its url while holding the semaphore, waiting if downloadBitmap
	 * has it. Returns false for a request it does not track or when interrupted while waiting; on
	 * an IO error the entry is removed from the store and the exception rethrown.
	 */
	protected synchronized boolean storeResponse(Object request,
			InputStream in) throws IOException {
		String url = (String) this.requestUrls.get(request);
		if (url == null)
			return false;
		boolean stored = false;
		try {
			this.imageLoadSemaphore.acquire();
		} catch (InterruptedException e) {
			return stored;
		}
		try {
			this.imageFetcher.saveStream(in, url);
			stored = true;
		} catch (IOException e) {
			// Drop the partially written entry
			this.imageFetcher.remove(url);
			throw e;
		} finally {
			StreamUtils.closeQuietly((InputStream) null);
			this.imageLoadSemaphore.release();
		}
		return stored;
	}

	public void setSearchParams(QueryBuilder queryBuilder) {
		this.searchParams = queryBuilder;
	}

	public void setActivity(Neighbors activity) {
		this.activity = activity;
	}

	/**
	 * Returns null for the footer position and beyond.
	 */
	public NeighborItem getItemAt(int position) {
		if (position < this.items.size())
			return (NeighborItem) this.items.get(position);
		return null;
	}

	@Override
	public void onResponse(Object request, InputStream in) {
		this.log.debug("onReponse");
		Message message = null;
		if (this.requestUrls.containsKey(request)) {
			try {
				// An untracked or interrupted store sends nothing, and its url stays in
				// requestUrls.
				if (!storeResponse(request, in))
					return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			message = this.handler.obtainMessage(1, request);
		} else if (this.pendingRequest == request) {
			List list = parseList(in);
			message = this.handler.obtainMessage(0);
			message.obj = list;
			this.pendingRequest = null;
		}
		if (message == null)
			return;
		this.handler.sendMessage(message);
	}

	@Override
	public void onEvent(Object source, String eventName) {
		if (eventName.equals("com.cyvaza.http.ConnectionError"))
			this.handler.sendMessage(this.handler.obtainMessage(2));
		if (eventName.equals("NETWORK_CONNECTION_ON"))
			this.handler.sendMessage(this.handler.obtainMessage(4));
	}

	protected View inflateView(int layoutId, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService("layout_inflater");
		return inflater.inflate(layoutId, parent, false);
	}

	/**
	 * Turns off matching for items whose id is in ids; no refresh is triggered here, so the change
	 * shows the next time the rows are bound.
	 */
	public void disableItems(Collection ids) {
		Iterator iterator = this.items.iterator();
		while (iterator.hasNext()) {
			NeighborItem item = (NeighborItem) iterator.next();
			if (ids.contains(item.id))
				item.matchEnabled = false;
		}
	}

	/**
	 * Reads and decodes the stored image without waiting: if storeResponse holds the semaphore,
	 * nothing is stored, or decoding fails, it returns null.
	 */
	public Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		if (this.imageLoadSemaphore.tryAcquire()) {
			InputStream in = null;
			try {
				in = this.imageFetcher.openStream(url,
						(StreamHandler) null);
				bitmap = in == null ? null : BitmapFactory.decodeStream(in);
			} finally {
				StreamUtils.closeQuietly(in);
				this.imageLoadSemaphore.release();
			}
		}
		return bitmap;
	}

	/**
	 * Inflates one result row and keeps its child views in a ViewHolder tag so getView can rebind
	 * a reused row without looking them up again.
	 */
	protected View createItemView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService("layout_inflater");
		View view = inflater.inflate(R.layout.search_result_item,
				parent, false);
		ViewHolder holder = new ViewHolder(
				this);
		holder.headImage = ((ImageView) view
				.findViewById(R.id.search_result_cell_head_image));
		holder.onlineImage = ((ImageView) view
				.findViewById(R.id.search_result_cell_online_image));
		holder.nameText = ((TextView) view
				.findViewById(R.id.search_result_cell_text0));
		holder.summaryText = ((TextView) view
				.findViewById(R.id.search_result_cell_text1));
		holder.locationText = ((TextView) view
				.findViewById(R.id.search_result_cell_text2));
		holder.distanceText = ((TextView) view
				.findViewById(R.id.search_result_cell_text3));
		holder.matchButton = ((Button) view
				.findViewById(R.id.search_result_cell_match_button));
		holder.serviceText = ((TextView) view
				.findViewById(R.id.search_result_cell_service_type));
		view.setTag(holder);
		return view;
	}

	/**
	 * Tries the cache, then the data store; a miss queues a download and shows a placeholder
	 * decoded once and kept. A hit unmaps the view, so a download still pending for the url this
	 * recycled view showed before does not overwrite it.
	 */
	protected void bindPortrait(ImageView view,
			NeighborItem item) {
		if (this.offline) {
			view.setImageBitmap(null);
			return;
		}
		Bitmap bitmap = this.imageCache
				.get(item.avatarUrl);
		if (bitmap == null) {
			this.imageCache.remove(item.avatarUrl);
			bitmap = downloadBitmap(item.avatarUrl);
		}
		if (bitmap == null) {
			// Show a placeholder until the portrait has been fetched
			queueImage(view, item.avatarUrl);
			// Any value other than "m" gets the female placeholder.
			if (item.sex.equals("m")) {
				if (this.maleDefaultBitmap == null)
					this.maleDefaultBitmap = BitmapFactory.decodeResource(
							this.activity.getResources(), R.drawable.default_male_portrait_loading_big);
				bitmap = this.maleDefaultBitmap;
			} else {
				if (this.femaleDefaultBitmap == null)
					this.femaleDefaultBitmap = BitmapFactory.decodeResource(
							this.activity.getResources(), R.drawable.default_female_portrait_loading_big);
				bitmap = this.femaleDefaultBitmap;
			}
		} else {
			if (!this.imageCache.contains(item.avatarUrl))
				this.imageCache.put(item.avatarUrl,
						bitmap);
			removePendingView(view);
		}
		view.setImageBitmap(bitmap);
	}

	protected void bindViewHolder(ViewHolder holder, NeighborItem item) {
		bindPortrait(holder.headImage, item);
		// Online status 0 shows the offline icon and every other value the online one; each icon
		// is loaded once and shared by all rows.
		if (item.online == 0) {
			if (this.offlineIcon == null)
				this.offlineIcon = this.activity.getResources().getDrawable(
						R.drawable.icon_search_offline);
			holder.onlineImage.setImageDrawable(this.offlineIcon);
		} else {
			if (this.onlineIcon == null)
				this.onlineIcon = this.activity.getResources().getDrawable(
						R.drawable.icon_search_online);
			holder.onlineImage.setImageDrawable(this.onlineIcon);
		}
		holder.nameText.setText(item.name);
		holder.summaryText.setText(buildSummary(item));
		holder.locationText.setText(buildLocationInfo(item));
		holder.distanceText.setText(buildDistance(item));
		holder.matchButton.setEnabled(item.matchEnabled);
		holder.matchButton.setOnClickListener(this.activity);
		// The item id is the button's tag, so the activity's click listener can tell which user
		// was chosen.
		holder.matchButton.setTag(item.id);
		String serviceName = ServiceTypeHelper.getServiceTypeName(
				item.serviceTypes, this.activity);
		// Rows without a service name hide the field, so a recycled row does not keep an old one.
		if (serviceName != null) {
			holder.serviceText.setVisibility(View.VISIBLE);
			holder.serviceText.setText(serviceName);
		} else {
			holder.serviceText.setVisibility(View.GONE);
		}
	}

	/**
	 * Each footer is inflated once and reused; clicking the retry button reaches onClick, which
	 * clears showGetMore.
	 */
	protected View getFooterView(ViewGroup parent) {
		if (this.showGetMore) {
			if (this.getMoreView == null) {
				this.getMoreView = inflateView(R.layout.get_more, parent);
				((Button) this.getMoreView.findViewById(R.id.get_more))
						.setOnClickListener(this);
			}
			return this.getMoreView;
		}
		if (this.refreshFooterView == null)
			this.refreshFooterView = inflateView(R.layout.refresh_footer, parent);
		return this.refreshFooterView;
	}

	/**
	 * Clears items and image bookkeeping and restarts paging at page 0 without triggering a
	 * refresh. A page request still pending is kept, so its reply is still appended.
	 */
	public void reset() {
		this.pageIndex = 0;
		this.items.clear();
		this.requestUrls.clear();
		this.pendingViews.clear();
		this.waitingUrls.clear();
		this.loadingUrls.clear();
		this.hasMore = true;
		this.showGetMore = false;
	}

	/**
	 * New page and image requests stay blocked until resume, whose refresh makes visible rows
	 * request what they still need.
	 */
	public void pause() {
		this.paused = true;
		this.dataDispatcher.setRequest(null);
	}

	public void resume() {
		this.paused = false;
		notifyDataSetChanged();
	}

	public List copyItems() {
		return new ArrayList(this.items);
	}

	@Override
	public int getCount() {
		if (this.hasMore)
			return this.items.size() + 1;
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (this.items.size() > position)
			return this.items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		if ((this.items.size() != 0) && (position < this.items.size()))
			return ((NeighborItem) this.items.get(position)).hashCode();
		return 0L;
	}

	@Override
	public int getItemViewType(int position) {
		int itemCount = this.items.size();
		if (position < itemCount)
			return 1;
		if ((position == itemCount) && (this.hasMore)) {
			if (this.showGetMore)
				return 3;
			return 2;
		}
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!this.showGetMore)
			loadNextPage(position);

		if ((position == this.items.size()) && (this.hasMore)) {
			View footerView = getFooterView(parent);
			return footerView;
		}
		View view;
		if ((convertView == null) || (convertView == getFooterView(parent))) {
			view = createItemView(parent);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view
				.getTag();
		NeighborItem item = (NeighborItem) this.items
				.get(position);
		bindViewHolder(holder, item);
		return view;

	}

	@Override
	public int getViewTypeCount() {
		// Types 0 to 3 are allowed: three for this adapter plus the base count of one.
		return 3 + super.getViewTypeCount();
	}

	@Override
	public void onClick(View view) {
		this.showGetMore = false;
		notifyDataSetChanged();
	}

	/**
	 * Connection errors are no longer reported, while network-on events still are; the refresh
	 * blanks every portrait.
	 */
	public void setOffline() {
		AppServices.getInstance().getEventBus()
				.removeListener(this, "com.cyvaza.http.ConnectionError");
		this.offline = true;
		notifyDataSetChanged();
	}

}
