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

/**
 * Adapter for the neighbours list. Pages are fetched as the list scrolls near the end, and
 * portraits load through a bounded queue. Network callbacks and bus events are turned into handler
 * messages, so list state changes happen on the handler's thread.
 */
public class NeighborsAdapter extends BaseAdapter implements View.OnClickListener,
		EventListener, ResponseListener {
	protected Neighbors activity;
	protected QueryBuilder searchParams;
	protected Logger log = LoggerFactory.getLogger(NeighborsAdapter.class);
	protected List items = new ArrayList();
	/**
	 * One permit serialises access to the data store. storeResponse waits for it; downloadBitmap
	 * only tries and returns null while a save holds it.
	 */
	protected Semaphore imageLoadSemaphore = new Semaphore(1, false);
	/**
	 * Maps each ImageView to the URL it is waiting for. A recycled view overwrites its entry, so
	 * only the latest URL is applied to it.
	 */
	protected Map pendingViews = new ConcurrentHashMap();
	/**
	 * Maps an in-flight request handle to its URL. Its size is capped by
	 * imageDispatcher.getVersion() in requestPendingUrls.
	 */
	protected Map requestUrls = new ConcurrentHashMap();
	/**
	 * Handle of the page request in flight. While it is non-null, loadNextPage issues nothing.
	 */
	protected Object pendingRequest;
	/**
	 * Newest first, because queueImage inserts at index 0.
	 */
	protected List waitingUrls = new LinkedList();
	protected List loadingUrls = new LinkedList();
	protected ResultHandler dataDispatcher = AppServices
			.getInstance().getMessageRouter();
	protected ResultHandler imageDispatcher = AppServices
			.getInstance().getPushManager();
	protected DataStore imageFetcher = AppServices.getInstance().getDataStore();
	protected Handler handler = new NeighborsHandler(this);
	protected boolean hasMore;
	protected boolean showGetMore;
	protected BitmapCache imageCache;
	/**
	 * While true, an image arrival neither schedules a retry thread nor refreshes the list.
	 */
	public volatile boolean updating;
	protected boolean paused;
	protected boolean offline;
	protected View getMoreView;
	protected View refreshFooterView;
	protected StringBuilder textBuilder;
	protected int pageIndex;
	protected Bitmap maleDefaultBitmap;
	protected Bitmap femaleDefaultBitmap;
	protected StringBuilder indexBuilder;
	protected Drawable onlineIcon;
	protected Drawable offlineIcon;

	/**
	 * setOffline unregisters only the connection-error event; the network-on registration stays.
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
	 * Turns a number into a JSON key, e.g. 114 becomes "114". The buffer is shared, so this is not
	 * for concurrent use.
	 */
	protected String formatInt(int paramInt) {
		this.indexBuilder.setLength(0);
		this.indexBuilder.append(paramInt);
		return this.indexBuilder.toString();
	}

	protected String buildDistance(NeighborItem paramNeighborItem) {
		// Distance is only shown when the current user shares the location
		UserInfo localUserInfo = AppServices.getInstance()
				.getConfigManager().getCurrentUser();
		if ((localUserInfo != null)
				&& (localUserInfo.ifSharedLocation.equalsIgnoreCase("true")))
			return StreamUtils.formatDistance(paramNeighborItem.distance,
					this.activity);
		return "";
	}

	/**
	 * Gives the age/height text, a newline, then the location name with the sub-location name
	 * appended directly. textBuilder is shared with buildLocationInfo, so each result is taken as
	 * a String before the next call.
	 */
	protected String buildSummary(NeighborItem paramNeighborItem) {
		String str1 = String.format(this.activity.getResources().getString(
				R.string.age_height), new Object[] { Integer.valueOf(paramNeighborItem.age),
				Integer.valueOf(paramNeighborItem.height) });
		int i = WorkLocationHelper.indexOfWorkLocationCode(
				this.activity, String.valueOf(paramNeighborItem.workLocation));
		int j = WorkLocationHelper.indexOfWorkLocationName(this.activity, i,
				String.valueOf(paramNeighborItem.workSubLocation));
		String str2 = WorkLocationHelper.getWorkLocationName(this.activity, i);
		String str3 = WorkLocationHelper.getWorkLocationNameByCode(this.activity, i,
				j, false);
		this.textBuilder.setLength(0);
		this.textBuilder.append(str1);
		this.textBuilder.append("\n");
		this.textBuilder.append(str2);
		this.textBuilder.append(str3);
		return this.textBuilder.toString();
	}

	/**
	 * Gives "<education>|<income>".
	 */
	protected String buildLocationInfo(NeighborItem paramNeighborItem) {
		this.textBuilder.setLength(0);
		this.textBuilder.append(OptionLookup.getEducationText(this.activity,
				paramNeighborItem.education));
		this.textBuilder.append('|');
		this.textBuilder.append(OptionLookup.getIncomeText(this.activity,
				paramNeighborItem.income));
		return this.textBuilder.toString();
	}

	/**
	 * Returns null on any read, decode or parse failure, the same as an empty result. The handler
	 * treats null as the end of results.
	 */
	protected List parseList(InputStream paramInputStream) {
		List localList = null;
		try {
			byte[] arrayOfByte = StreamUtils.readBytes(paramInputStream);
			String str = new String(arrayOfByte, "UTF-8");
			JSONObject localJSONObject = new JSONObject(str);
			localList = parseResponse(localJSONObject);
		} catch (Exception localException) {
			this.log.error("error while reading data from socket.", localException);
		}
		return localList;
	}

	/**
	 * A "num" of 0 returns null, meaning no more pages. Each key under "node" is parsed as the
	 * item's Long id. Exceptions other than JSONException, such as a non-numeric key, reach
	 * parseList, which also yields null.
	 */
	protected List parseResponse(JSONObject paramJSONObject) {
		ArrayList localArrayList = new ArrayList();
		try {
			int i = paramJSONObject.getInt("num");
			if (i == 0)
				return null;
			JSONObject localJSONObject1 = paramJSONObject.getJSONObject("node");
			Iterator localIterator = localJSONObject1.keys();
			while (localIterator.hasNext()) {
				String str = localIterator.next().toString();
				JSONObject localJSONObject2 = localJSONObject1
						.getJSONObject(str);
				NeighborItem localNeighborItem = parseItem(localJSONObject2);
				if (localNeighborItem == null)
					continue;
				localNeighborItem.id = Long.valueOf(str);
				localArrayList.add(localNeighborItem);
			}
			return localArrayList;
		} catch (JSONException localJSONException) {
			this.log.error("error on parse server response: "
					+ paramJSONObject.toString(), localJSONException);
			return null;
		}
	}

	/**
	 * Returns null if any required field is missing. "dis" and "service" are optional.
	 * matchEnabled is set only when the sex differs from the current user's, and is true when
	 * there is no current user.
	 */
	protected NeighborItem parseItem(JSONObject paramJSONObject) {
		try {
			UserInfo localUserInfo = AppServices.getInstance()
					.getConfigManager().getCurrentUser();
			NeighborItem localNeighborItem = new NeighborItem();
			// Most fields are keyed by numeric codes
			localNeighborItem.sex = paramJSONObject.getString(formatInt(2));
			if (localUserInfo != null) {
				localNeighborItem.matchEnabled = !localUserInfo.sex
						.equalsIgnoreCase(localNeighborItem.sex);
			} else {
				localNeighborItem.matchEnabled = true;
			}
			localNeighborItem.name = paramJSONObject.getString("3");
			localNeighborItem.income = paramJSONObject
					.getInt(formatInt(114));
			localNeighborItem.height = paramJSONObject
					.getInt(formatInt(112));
			try {
				localNeighborItem.distance = paramJSONObject
						.getString("dis");
			} catch (Exception localException) {
				localNeighborItem.distance = null;
			}
			localNeighborItem.age = paramJSONObject.getInt(formatInt(6));
			localNeighborItem.education = paramJSONObject
					.getInt(formatInt(104));
			localNeighborItem.workLocation = paramJSONObject
					.getInt(formatInt(100));
			localNeighborItem.workSubLocation = paramJSONObject
					.getInt(formatInt(101));
			localNeighborItem.online = paramJSONObject
					.getInt(formatInt(206));
			localNeighborItem.avatarUrl = paramJSONObject
					.getString(formatInt(221));
			if (paramJSONObject.has("service"))
				localNeighborItem.serviceTypes = paramJSONObject
						.getJSONArray("service");
			return localNeighborItem;
		} catch (JSONException localJSONException) {
			this.log.error("error on parse server response: "
					+ paramJSONObject.toString(), localJSONException);
		}
		return null;
	}

	/**
	 * Prefetches once fewer than 10 rows lie beyond the position being drawn. With 20 items,
	 * position 10 does nothing (20-10=10) and position 11 requests the next page. The page number
	 * is pre-incremented, so the first request after reset is page 1, with 20 rows per page.
	 */
	protected void loadNextPage(int paramInt) {
		if (this.pendingRequest != null)
			return;
		if (this.paused)
			return;
		if (!this.hasMore)
			return;
		if (this.items.size() - paramInt >= 10)
			return;
		this.searchParams.setPage(++(this.pageIndex));
		this.searchParams.setPageSize(20);
		String localObject = this.searchParams.build();
		this.pendingRequest = this.dataDispatcher.parseText(this,
				new String[] { "geoSearchDefaultCondition.php?", localObject },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_LOCATION");
	}

	/**
	 * A URL already in flight only records the view. Otherwise the URL moves to the front of the
	 * waiting list, removing any earlier copy, so the most recently bound rows load first.
	 */
	protected void queueImage(ImageView paramImageView, String paramString) {
		if (!this.requestUrls.containsValue(paramString)) {
			if (this.waitingUrls.size() > 0)
				this.waitingUrls.remove(paramString);
			this.waitingUrls.add(0, paramString);
			requestPendingUrls();
		}
		this.pendingViews.put(paramImageView, paramString);
	}

	protected void removePendingView(ImageView paramImageView) {
		this.pendingViews.remove(paramImageView);
	}

	/**
	 * Returns without decoding when no view waits for the URL, e.g. a null URL after the queues
	 * were cleared. If decoding yields nothing while the store is busy or unwritten, a retry is
	 * posted unless updating.
	 */
	protected void applyImageToViews(String paramString) {
		Set localSet = new HashSet();
		Iterator localIterator = this.pendingViews.keySet().iterator();
		while (localIterator.hasNext()) {
			ImageView localObject = (ImageView) localIterator.next();
			String str = (String) this.pendingViews.get(localObject);
			if (str.equals(paramString))
				localSet.add(localObject);
		}
		if (localSet.size() == 0)
			return;
		Bitmap localBitmap = downloadBitmap(paramString);
		if (localBitmap == null) {
			if (!this.updating) {
				ImageRequestThread localObject = new ImageRequestThread(this);
				localObject.url = paramString;
				localObject.start();
			}
		} else {
			Iterator localObject = localSet.iterator();
			while (localObject.hasNext()) {
				ImageView str = (ImageView) localObject.next();
				str.setImageBitmap(localBitmap);
				this.pendingViews.remove(str);
			}
			this.imageCache.put(paramString, localBitmap);
		}
	}

	/**
	 * Nothing is sent while the get-more footer is shown after a connection error, or while
	 * paused. A null handle is not recorded, so that URL does not count against the cap.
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
			String localObject = (String) this.waitingUrls.remove(0);
			this.loadingUrls.add(localObject);
			Object str = this.imageDispatcher.parseText(this,
					new String[] { localObject, null },
					"REQUEST_TYPE_DIRECT", null);
			if (str != null)
				this.requestUrls.put(str, localObject);
		}
	}

	/**
	 * Returns false for a handle no longer tracked, or when interrupted waiting for the permit. On
	 * a failed save the entry is deleted and the error rethrown. The permit is always released.
	 */
	protected synchronized boolean storeResponse(Object paramObject,
			InputStream paramInputStream) throws IOException {
		String str = (String) this.requestUrls.get(paramObject);
		if (str == null)
			return false;
		boolean bool = false;
		try {
			this.imageLoadSemaphore.acquire();
		} catch (InterruptedException localInterruptedException) {
			return bool;
		}
		try {
			this.imageFetcher.saveStream(paramInputStream, str);
			bool = true;
		} catch (IOException localIOException2) {
			// Drop the partially written entry
			this.imageFetcher.remove(str);
			throw localIOException2;
		} finally {
			StreamUtils.closeQuietly((InputStream) null);
			this.imageLoadSemaphore.release();
		}
		return bool;
	}

	public void setSearchParams(QueryBuilder paramQueryBuilder) {
		this.searchParams = paramQueryBuilder;
	}

	public void setActivity(Neighbors paramComm) {
		this.activity = paramComm;
	}

	/**
	 * Returns null for the footer position.
	 */
	public NeighborItem getItemAt(int paramInt) {
		if (paramInt < this.items.size())
			return (NeighborItem) this.items.get(paramInt);
		return null;
	}

	/**
	 * An image response is stored, then message 1 carries its handle, even after a failed save, so
	 * the URL is released. A page response becomes message 0 and clears pendingRequest, allowing
	 * the next page. Unknown handles are ignored.
	 */
	@Override
	public void onResponse(Object paramObject, InputStream paramInputStream) {
		this.log.debug("onReponse");
		Message localMessage = null;
		if (this.requestUrls.containsKey(paramObject)) {
			try {
				if (!storeResponse(paramObject, paramInputStream))
					return;
			} catch (IOException localIOException2) {
				localIOException2.printStackTrace();
			}
			localMessage = this.handler.obtainMessage(1, paramObject);
		} else if (this.pendingRequest == paramObject) {
			List localObject = parseList(paramInputStream);
			localMessage = this.handler.obtainMessage(0);
			localMessage.obj = localObject;
			this.pendingRequest = null;
		}
		if (localMessage == null)
			return;
		this.handler.sendMessage(localMessage);
	}

	@Override
	public void onEvent(Object paramObject, String paramString) {
		if (paramString.equals("com.cyvaza.http.ConnectionError"))
			this.handler.sendMessage(this.handler.obtainMessage(2));
		if (paramString.equals("NETWORK_CONNECTION_ON"))
			this.handler.sendMessage(this.handler.obtainMessage(4));
	}

	protected View inflateView(int paramInt, ViewGroup paramViewGroup) {
		LayoutInflater localLayoutInflater = (LayoutInflater) this.activity
				.getSystemService("layout_inflater");
		return localLayoutInflater.inflate(paramInt, paramViewGroup, false);
	}

	/**
	 * The list is not refreshed here; the change shows on the next notification.
	 */
	public void disableItems(Collection paramCollection) {
		Iterator localIterator = this.items.iterator();
		while (localIterator.hasNext()) {
			NeighborItem localObject = (NeighborItem) localIterator.next();
			if (paramCollection.contains(localObject.id))
				localObject.matchEnabled = false;
		}
	}

	/**
	 * Non-blocking, because it is called while binding rows. It returns null both when a save
	 * holds the permit and when no decodable data is stored.
	 */
	public Bitmap downloadBitmap(String paramString) {
		Bitmap localObject1 = null;
		if (this.imageLoadSemaphore.tryAcquire()) {
			InputStream localInputStream = null;
			try {
				localInputStream = this.imageFetcher.openStream(paramString,
						(StreamHandler) null);
				localObject1 = localInputStream == null ? null : BitmapFactory.decodeStream(localInputStream);
			} finally {
				StreamUtils.closeQuietly(localInputStream);
				this.imageLoadSemaphore.release();
			}
		}
		return localObject1;
	}

	/**
	 * The holder is stored as the row's tag, and getView reads it back from there.
	 */
	protected View createItemView(ViewGroup paramViewGroup) {
		LayoutInflater localLayoutInflater = (LayoutInflater) this.activity
				.getSystemService("layout_inflater");
		View localObject = localLayoutInflater.inflate(R.layout.search_result_item,
				paramViewGroup, false);
		ViewHolder localViewHolder = new ViewHolder(
				this);
		localViewHolder.headImage = ((ImageView) localObject
				.findViewById(R.id.search_result_cell_head_image));
		localViewHolder.onlineImage = ((ImageView) localObject
				.findViewById(R.id.search_result_cell_online_image));
		localViewHolder.nameText = ((TextView) localObject
				.findViewById(R.id.search_result_cell_text0));
		localViewHolder.summaryText = ((TextView) localObject
				.findViewById(R.id.search_result_cell_text1));
		localViewHolder.locationText = ((TextView) localObject
				.findViewById(R.id.search_result_cell_text2));
		localViewHolder.distanceText = ((TextView) localObject
				.findViewById(R.id.search_result_cell_text3));
		localViewHolder.matchButton = ((Button) localObject
				.findViewById(R.id.search_result_cell_match_button));
		localViewHolder.serviceText = ((TextView) localObject
				.findViewById(R.id.search_result_cell_service_type));
		localObject.setTag(localViewHolder);
		return localObject;
	}

	/**
	 * Offline rows show no portrait. A cache miss tries the data store. If that also fails, the
	 * URL is queued and a placeholder is shown: "m" gets the male one, anything else the female
	 * one.
	 */
	protected void bindPortrait(ImageView paramImageView,
			NeighborItem paramNeighborItem) {
		if (this.offline) {
			paramImageView.setImageBitmap(null);
			return;
		}
		Bitmap localObject = this.imageCache
				.get(paramNeighborItem.avatarUrl);
		if (localObject == null) {
			this.imageCache.remove(paramNeighborItem.avatarUrl);
			localObject = downloadBitmap(paramNeighborItem.avatarUrl);
		}
		if (localObject == null) {
			// Show a placeholder until the portrait has been fetched
			queueImage(paramImageView, paramNeighborItem.avatarUrl);
			if (paramNeighborItem.sex.equals("m")) {
				if (this.maleDefaultBitmap == null)
					this.maleDefaultBitmap = BitmapFactory.decodeResource(
							this.activity.getResources(), R.drawable.default_male_portrait_loading_big);
				localObject = this.maleDefaultBitmap;
			} else {
				if (this.femaleDefaultBitmap == null)
					this.femaleDefaultBitmap = BitmapFactory.decodeResource(
							this.activity.getResources(), R.drawable.default_female_portrait_loading_big);
				localObject = this.femaleDefaultBitmap;
			}
		} else {
			if (!this.imageCache.contains(paramNeighborItem.avatarUrl))
				this.imageCache.put(paramNeighborItem.avatarUrl,
						localObject);
			// Dropping the pending entry keeps a late download for this view's earlier row from
			// overwriting it.
			removePendingView(paramImageView);
		}
		paramImageView.setImageBitmap(localObject);
	}

	protected void bindViewHolder(ViewHolder paramViewHolder, NeighborItem paramNeighborItem) {
		bindPortrait(paramViewHolder.headImage, paramNeighborItem);
		// 0 means offline; any other value means online. Both icons load once.
		if (paramNeighborItem.online == 0) {
			if (this.offlineIcon == null)
				this.offlineIcon = this.activity.getResources().getDrawable(
						R.drawable.icon_search_offline);
			paramViewHolder.onlineImage.setImageDrawable(this.offlineIcon);
		} else {
			if (this.onlineIcon == null)
				this.onlineIcon = this.activity.getResources().getDrawable(
						R.drawable.icon_search_online);
			paramViewHolder.onlineImage.setImageDrawable(this.onlineIcon);
		}
		paramViewHolder.nameText.setText(paramNeighborItem.name);
		paramViewHolder.summaryText.setText(buildSummary(paramNeighborItem));
		paramViewHolder.locationText.setText(buildLocationInfo(paramNeighborItem));
		paramViewHolder.distanceText.setText(buildDistance(paramNeighborItem));
		paramViewHolder.matchButton.setEnabled(paramNeighborItem.matchEnabled);
		paramViewHolder.matchButton.setOnClickListener(this.activity);
		// The item id is put on the button for the activity's click handler.
		paramViewHolder.matchButton.setTag(paramNeighborItem.id);
		String localObject = ServiceTypeHelper.getServiceTypeName(
				paramNeighborItem.serviceTypes, this.activity);
		if (localObject != null) {
			// 0 is View.VISIBLE and 8 is View.GONE.
			paramViewHolder.serviceText.setVisibility(0);
			paramViewHolder.serviceText.setText(localObject);
		} else {
			paramViewHolder.serviceText.setVisibility(8);
		}
	}

	/**
	 * Both footers are inflated once and reused. The get-more button's click calls onClick.
	 */
	protected View getFooterView(ViewGroup paramViewGroup) {
		if (this.showGetMore) {
			if (this.getMoreView == null) {
				this.getMoreView = inflateView(R.layout.get_more, paramViewGroup);
				((Button) this.getMoreView.findViewById(R.id.get_more))
						.setOnClickListener(this);
			}
			return this.getMoreView;
		}
		if (this.refreshFooterView == null)
			this.refreshFooterView = inflateView(R.layout.refresh_footer, paramViewGroup);
		return this.refreshFooterView;
	}

	/**
	 * Does not refresh the list or touch pendingRequest.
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

	public void pause() {
		this.paused = true;
		this.dataDispatcher.setRequest(null);
	}

	/**
	 * Refreshing reruns getView, which restarts paging and image queueing.
	 */
	public void resume() {
		this.paused = false;
		notifyDataSetChanged();
	}

	public List copyItems() {
		return new ArrayList(this.items);
	}

	/**
	 * One extra row for the footer while more pages may exist.
	 */
	@Override
	public int getCount() {
		if (this.hasMore)
			return this.items.size() + 1;
		return this.items.size();
	}

	@Override
	public Object getItem(int paramInt) {
		if (this.items.size() > paramInt)
			return this.items.get(paramInt);
		return null;
	}

	@Override
	public long getItemId(int paramInt) {
		if ((this.items.size() != 0) && (paramInt < this.items.size()))
			return ((NeighborItem) this.items.get(paramInt)).hashCode();
		return 0L;
	}

	@Override
	public int getItemViewType(int paramInt) {
		int i = this.items.size();
		// Every item row is type 1.
		if (paramInt < i)
			return 1;
		if ((paramInt == i) && (this.hasMore)) {
			if (this.showGetMore)
				return 3;
			return 2;
		}
		return super.getItemViewType(paramInt);
	}

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// Paging pauses while the get-more footer is shown.
		if (!this.showGetMore)
			loadNextPage(paramInt);

		if ((paramInt == this.items.size()) && (this.hasMore)) {
			View footerView = getFooterView(paramViewGroup);
			return footerView;
		}
		View localView1;
		// A footer view is never reused as an item row.
		if ((paramView == null) || (paramView == getFooterView(paramViewGroup))) {
			localView1 = createItemView(paramViewGroup);
		} else {
			localView1 = paramView;
		}
		ViewHolder localViewHolder = (ViewHolder) localView1
				.getTag();
		NeighborItem localNeighborItem = (NeighborItem) this.items
				.get(paramInt);
		bindViewHolder(localViewHolder, localNeighborItem);
		return localView1;

	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter reports 1, so this gives 4.
		return 3 + super.getViewTypeCount();
	}

	/**
	 * Get-more button: leaves error mode, and the refresh lets getView resume paging.
	 */
	@Override
	public void onClick(View paramView) {
		this.showGetMore = false;
		notifyDataSetChanged();
	}

	/**
	 * Portraits are blanked on the refresh, since bindPortrait checks offline.
	 */
	public void setOffline() {
		AppServices.getInstance().getEventBus()
				.removeListener(this, "com.cyvaza.http.ConnectionError");
		this.offline = true;
		notifyDataSetChanged();
	}

}
