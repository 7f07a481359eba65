/*
 * Search screen with four result tabs, each a SearchTab pairing a list view, an adapter and a
 * query builder; the first three are switched by tab buttons, while the nickname tab is reached
 * only through selectTab(3) after the condition screen returns result code 1. Tapping a result's
 * match button stores its uid in selectedIds, checks login and the first-launch prompt, then
 * checkAndSendLuck either sends the match message directly or first sends a luck request.
 * sendMatchMessage dispatches through the message router and keeps the returned key in requestId;
 * onResponse accepts only that key and reports the outcome to the handler as message 100, 101 or
 * 102. Adapters are paused while hidden and resumed when shown, and onStart/onStop add and remove
 * the connection-error listener.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.history.SendHistory;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.match.SendTypeRequest;
import com.cyvaza.activity.match.StampNumRequest;
import com.cyvaza.activity.search.query.BaseQueryBuilder;
import com.cyvaza.activity.search.query.DefaultQueryBuilder;
import com.cyvaza.activity.search.query.QueryBuilder;
import com.cyvaza.activity.search.query.UserQueryBuilder;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeople extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, EventListener, ResponseListener {
	/**
	 * List view of the last opened profile, used in onActivityResult to find which tab to update.
	 */
	protected AdapterView currentList;
	protected Logger logger = LoggerFactory.getLogger(SearchPeople.class);
	/**
	 * Indexed 0 to 3 in the order initTabs adds them, matching the TAB_ constants; tabButtons
	 * holds only the first three.
	 */
	protected List tabs = new ArrayList();
	protected List tabButtons = new ArrayList();
	protected Button btnListTop;
	protected int currentTab = 0;
	protected final int TAB_DEFAULT = 0;
	protected final int TAB_NEW_REGISTER = 1;
	protected final int TAB_CLOSE_TO_ME = 2;
	protected final int TAB_NICK_NAME = 3;
	protected final int DIALOG_SENDING = 0;
	protected final int DIALOG_UNLOGIN = 4;
	protected final int DIALOG_DATA_READING = 5;
	protected final int DIALOG_CONFIRM = 2;
	protected final int DIALOG_LUCK_SEND = 3;
	protected final int DIALOG_PAY = 6;
	/**
	 * These codes match the messages posted to the handler by onResponse and onEvent.
	 */
	protected final int MSG_SEND_OK = 100;
	protected final int MSG_SEND_FAILED = 101;
	protected final int MSG_CONNECTION_ERROR = 102;
	/**
	 * Key returned by the message router for the last match send; onResponse compares by identity,
	 * so replies to older requests are ignored.
	 */
	protected Object requestId;
	protected SendHistory statsLogger;
	protected Context context;
	protected SmsPayDialog payDialog;
	protected UserStore userManager;
	protected EventBus networkEvents;
	protected SendTypeRequest luckSender;
	protected StampNumRequest luckStatus;
	protected String today;
	protected boolean destroyed;
	protected Handler handler;
	/**
	 * Holds at most one uid here: onClick clears it before adding and onResponse clears it after
	 * each reply.
	 */
	protected List selectedIds;

	/**
	 * Services are fetched from AppServices at construction, before onCreate runs.
	 */
	public SearchPeople() {
		this.selectedIds = new ArrayList();

		this.statsLogger = new SendHistory();

		this.statsLogger.setName("SearchPeople.class");
		this.statsLogger.setType(7);
		this.userManager = AppServices.getInstance().getConfigManager();
		this.networkEvents = AppServices.getInstance().getEventBus();
		this.luckSender = new SendTypeRequest();
		this.luckStatus = new StampNumRequest();
		this.destroyed = false;
		this.handler = new SearchHandler(this);
	}

	/**
	 * Needs a logged-in user, which onClick checks before calling. If the stored notify date
	 * equals today formatted as yyyy-MM-dd the message is sent directly with paidLuck 0; otherwise
	 * progress dialog 3 is shown and a luck request goes to the first selected uid, its reply
	 * arriving on the handler set in onCreate.
	 */
	final void checkAndSendLuck() {
		Date today = new Date();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String notifyDate = this.userManager.getCurrentUser().stampNotifyDate;
		this.today = formatter.format(today);
		if ((null != notifyDate) && (notifyDate.equals(this.today))) {
			sendMatchMessage(0);
		} else {
			showDialog(3);
			this.luckSender.setToUid(this.selectedIds.get(0) + "");
			this.luckSender.sendRequest();
		}
	}

	/**
	 * Returns null when the view belongs to no tab.
	 */
	protected SearchTab findTabByView(AbsListView view) {
		for (Iterator i = this.tabs.iterator(); i.hasNext();) {
			SearchTab tab = (SearchTab) i.next();
			if (tab.listView == view) {
				return tab;
			}
		}
		return null;
	}

	protected void bindSendAllButton() {
		Button btnSendAll = getSendAllButton();
		btnSendAll.setOnClickListener(new LoginCheckListener(this));
	}

	/**
	 * Only the three button tabs are visited in the loop; the nickname tab at index 3 is shown or
	 * hidden separately afterwards.
	 */
	protected void selectTab(int no) {
		for (int i = 0; i < this.tabButtons.size(); i++) {
			SearchTab tab = (SearchTab) this.tabs.get(i);
			Button btn = (Button) this.tabButtons.get(i);
			if (i == no) {
				showTab(tab);
				btn.setEnabled(false);

				onSearchLoaded(tab.adapter);
			} else {
				hideTab(tab);
				btn.setEnabled(true);
			}
		}
		SearchTab tab = (SearchTab) this.tabs.get(3);
		if (no == 3) {
			showTab(tab);
			onSearchLoaded(tab.adapter);
		} else
			hideTab(tab);
	}

	protected void showTab(SearchTab tab) {
		// The adapter of a shown tab is resumed, matching the pause in hideTab.
		tab.listView.setVisibility(View.VISIBLE);

		tab.adapter.resume();
	}

	public void onSearchLoaded(SearchResultAdapter adapter) {
		// Ignores adapters of tabs other than the current one.
		if (((SearchTab) this.tabs.get(this.currentTab)).adapter == adapter) {
			if (!adapter.hasMore)
				Toast.makeText(this, R.string.no_more_searched_people, Toast.LENGTH_SHORT).show();
			updateSendAllButton();
		}
	}

	@Override
	public void onResponse(Object key, InputStream in) throws IOException {
		// A JSON parse failure yields message 102 and a toast; retcode 1 disables the selected
		// items in the current tab and yields 100; any other retcode yields 101.
		if (key == this.requestId) {
			String text = new String(StreamUtils.readBytes(in));
			Message msg = null;
			try {
				JSONObject json = new JSONObject(text);
				int statusCode = json.getInt("retcode");
				if (statusCode != 1) {
					msg = this.handler.obtainMessage(101);
				} else {
					SearchTab tab = (SearchTab) this.tabs.get(this.currentTab);
					tab.adapter.disableItemsIn(this.selectedIds);
					msg = this.handler.obtainMessage(100);
					msg.obj = json.getInt("retcode");
				}
			} catch (JSONException e) {
				msg = this.handler.obtainMessage(102);
				Toast.makeText(this, R.string.tip_message_sent_and_need_stamp, Toast.LENGTH_SHORT).show();
				this.logger.error("server response 'send match' error: " + text, e);
			}
			// Cleared in every branch, so the next tap starts from an empty selection.
			this.selectedIds.clear();
			this.handler.sendMessage(msg);
		}
	}

	@Override
	public void onEvent(Object origin, String event) {
		if (event.equals("com.cyvaza.http.ConnectionError"))
			this.handler.sendEmptyMessage(102);
	}

	protected void bindSetConditionButton() {
		Button btnSetCondition = (Button) findViewById(R.id.search_set_condition_button);
		btnSetCondition.setOnClickListener(new ConditionOpenListener(this));
	}

	/**
	 * Only the first selected uid is addressed. When systemLuck is not "true" the query carries
	 * the subject, the URL-encoded luckContent, reply fields, withtype=0 and the current time in
	 * seconds; otherwise just withtype=1. E.g. from=5&to=9&withtype=1&selfpay=0&clientid=... .
	 */
	protected void sendMatchMessage(int paidLuck) {
		UserInfo info = AppServices.getInstance().getConfigManager().getCurrentUser();
		StringBuilder builder;
		if (this.selectedIds.size() > 0) {
			UserStore configManager = AppServices.getInstance().getConfigManager();
			boolean withtype = configManager.getCurrentUser().systemLuck.equals("true");

			String content = configManager.getCurrentUser().luckContent;
			builder = new StringBuilder();
			builder.append("from=").append(info.userId);
			builder.append("&to=").append(this.selectedIds.get(0));
			if (!withtype) {
				builder.append("&subject=");
				builder.append("NO_SUBJECT");
				builder.append("&content=");
				try {
					builder.append(URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					this.logger.error("has UnsupportedEncodingException ", e);
				}
				builder.append("&reply_msg_id=");
				builder.append("NO_REPLY_MSG_ID");
				builder.append("&withtype=");
				builder.append("0");
				builder.append("&reply_send_time=");
				builder.append(System.currentTimeMillis() / 1000L);
			} else {
				builder.append("&withtype=1");
			}
			builder.append("&selfpay=");
			builder.append(paidLuck);
			builder.append("&clientid=").append(AppServices.getInstance().getStringLookup().getValue("clientID"));

			showDialog(0);
			this.requestId = AppServices.getInstance().getMessageRouter().parseText(this,
					new String[] { "msg/dosend.php?", builder.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");

			// The uid is recorded in the send history after dispatch, not after a successful
			// reply.
			this.statsLogger.add((Long) this.selectedIds.get(0));
		}
	}

	protected void hideTab(SearchTab tab) {
		// Hidden tabs keep their adapters paused.
		tab.listView.setVisibility(View.GONE);

		tab.adapter.pause();
	}

	protected void initTabButtons() {
		TabClickListener listener = new TabClickListener(this);

		Button btn = (Button) findViewById(R.id.btn_search_by_default);
		btn.setOnClickListener(listener);
		this.tabButtons.add(btn);

		btn = (Button) findViewById(R.id.btn_search_by_new_register);
		btn.setOnClickListener(listener);
		this.tabButtons.add(btn);

		btn = (Button) findViewById(R.id.btn_search_by_distance);
		btn.setOnClickListener(listener);
		this.tabButtons.add(btn);
	}

	/**
	 * dismissDialog throws IllegalArgumentException for a dialog id that was never shown, so the
	 * exception is swallowed.
	 */
	public void dismissDialogSafe(int id) {
		try {
			dismissDialog(id);
		} catch (IllegalArgumentException localIllegalArgumentException) {
		}
	}

	/**
	 * The first three tabs each wrap a DefaultQueryBuilder as the delegate of a BaseQueryBuilder
	 * with rule type 0, 1 or 99; the condition screen later replaces those delegates. The nickname
	 * tab uses a UserQueryBuilder and a NickNameAdapter.
	 */
	protected void initTabs() {
		DefaultQueryBuilder def = new DefaultQueryBuilder();
		BaseQueryBuilder filterDef = new BaseQueryBuilder();
		filterDef.setRuleType(0);
		filterDef.setDelegate(def);
		SearchTab tab = new SearchTab(this);
		tab.listView = ((ListView) findViewById(R.id.search_result_default));
		tab.adapter = new SearchResultAdapter();
		tab.filterRule = filterDef;
		this.tabs.add(tab);

		DefaultQueryBuilder newRegister = new DefaultQueryBuilder();
		BaseQueryBuilder filterNew = new BaseQueryBuilder();
		filterNew.setRuleType(1);
		filterNew.setDelegate(newRegister);
		SearchTab newRegisterTab = new SearchTab(this);
		newRegisterTab.listView = ((ListView) findViewById(R.id.search_result_new_register));
		newRegisterTab.adapter = new SearchResultAdapter();
		newRegisterTab.filterRule = filterNew;
		this.tabs.add(newRegisterTab);

		DefaultQueryBuilder distance = new DefaultQueryBuilder();
		BaseQueryBuilder filterClose = new BaseQueryBuilder();
		filterClose.setRuleType(99);
		filterClose.setDelegate(distance);
		SearchTab closeToMeSearchTab = new SearchTab(this);
		closeToMeSearchTab.listView = ((ListView) findViewById(R.id.search_result_close_to_me));
		closeToMeSearchTab.adapter = new SearchResultAdapter();
		closeToMeSearchTab.filterRule = filterClose;
		this.tabs.add(closeToMeSearchTab);

		SearchTab nickNameSearchTab = new SearchTab(this);
		nickNameSearchTab.listView = ((ListView) findViewById(R.id.search_result_nick_name));
		nickNameSearchTab.adapter = new NickNameAdapter();
		nickNameSearchTab.filterRule = new UserQueryBuilder();
		this.tabs.add(nickNameSearchTab);

		// Every adapter starts paused; selectTab, run from onResume, resumes only the shown tab.
		for (Iterator i = this.tabs.iterator(); i.hasNext();) {
			SearchTab searchTab = (SearchTab) i.next();
			searchTab.adapter.pause();
			searchTab.adapter.setActivity(this);
			searchTab.adapter.setSearchParams(searchTab.filterRule);
			searchTab.listView.setOnItemClickListener(this);
			searchTab.listView.setOnScrollListener(this);
			searchTab.listView.setAdapter(searchTab.adapter);
		}
	}

	protected void updateSendAllButton() {
		Button btnSendAll = getSendAllButton();
		// 8 and 0 are View.GONE and View.VISIBLE: the button shows only on tab 2 when at least one
		// top uid remains.
		int width = 8;

		if ((2 == this.currentTab) && (getTopSelectedUids().size() != 0)) {
			width = 0;
		}
		btnSendAll.setVisibility(width);
	}

	protected Button getSendAllButton() {
		return (Button) findViewById(R.id.search_send_all_msg);
	}

	public void refreshAll() {
		for (int i = 0; i < this.tabs.size(); i++)
			((SearchTab) this.tabs.get(i)).adapter.reload();
		selectTab(this.currentTab);
	}

	protected boolean isNotLoggedIn() {
		boolean isNotLoggedIn = false;

		if (AppServices.getInstance().getConfigManager().getCurrentUser() == null) {
			showDialog(4);
			isNotLoggedIn = true;
		}

		return isNotLoggedIn;
	}

	/**
	 * Collects the uids of the first 13 items, or fewer if the list is shorter, and passes them
	 * through the send history's filter.
	 */
	protected Set getTopSelectedUids() {
		SearchTab currentTab = (SearchTab) this.tabs.get(this.currentTab);
		List items = currentTab.adapter.copyItems();

		Set uids = new HashSet();
		int max = 13;
		if (items.size() < max) {
			max = items.size();
		}
		for (int i = 0; i < max; i++) {
			SearchResultItem item = (SearchResultItem) items.get(i);
			uids.add(item.uid);
		}

		return this.statsLogger.filter(uids);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code used for the profile screen in onItemClick; its extras default
		// to matchEnabled true and position 0.
		if (requestCode == 1000) {
			if (data != null)
				for (Iterator i = this.tabs.iterator(); i.hasNext();) {
					SearchTab tab = (SearchTab) i.next();
					if (tab.listView != this.currentList)
						continue;
					boolean matchBtnEnable = data.getBooleanExtra("sended", true);
					int position = data.getIntExtra("position", 0);
					tab.adapter.getUser(position).matchEnabled = matchBtnEnable;
					tab.adapter.notifyDataSetChanged();

					break;
				}
			else
				super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 0) {
			if (data == null)
				super.onActivityResult(requestCode, resultCode, data);
			else {
				QueryBuilder ruler = (QueryBuilder) data.getSerializableExtra("ruleMaker");
				if (ruler == null) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					// Result code 0 reloads the three button tabs with the new rule and returns to
					// tab 0; code 1 applies it to the nickname tab and shows that tab. Other codes
					// just reselect the current tab.
					switch (resultCode) {
					case 0:
						for (int i = 0; i < this.tabButtons.size(); i++) {
							SearchTab tab = (SearchTab) this.tabs.get(i);
							tab.adapter.reload();
							tab.filterRule.setDelegate(ruler);
						}

						this.currentTab = 0;
						break;
					case 1:
						SearchTab tab = (SearchTab) this.tabs.get(3);
						tab.adapter.reload();
						tab.filterRule.setDelegate(ruler);
						this.currentTab = 3;
					}

					selectTab(this.currentTab);
				}
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_mail_list_top) {
			((SearchTab) this.tabs.get(this.currentTab)).listView.setSelection(0);
		} else {
			// Match buttons carry the target uid as a Long tag; it is stored before the login
			// check so the selection exists when the login dialog appears.
			long to = ((Long) v.getTag()).longValue();
			this.selectedIds.clear();
			this.selectedIds.add(Long.valueOf(to));
			if (isNotLoggedIn())
				return;
			UserInfo user = this.userManager.getCurrentUser();
			String isFirstLaunch = user.isFirstLaunch;
			String notifyThisLogin = user.notifyThisLogin;
			// The prompt dialog 25 appears when isFirstLaunch is missing, or when both it and
			// notifyThisLogin are "true".
			if ((isFirstLaunch == null) || ((isFirstLaunch.equals("true")) && (notifyThisLogin.equals("true")))) {
				showDialog(25);
				return;
			}
			checkAndSendLuck();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.currentTab = 0;
		setContentView(R.layout.search_result);
		this.context = this;

		this.btnListTop = ((Button) findViewById(R.id.btn_mail_list_top));
		this.btnListTop.setOnClickListener(this);

		initTabs();
		initTabButtons();
		((Button) this.tabButtons.get(0)).setEnabled(false);
		bindSetConditionButton();
		bindSendAllButton();
		// The send history is loaded here, before getTopSelectedUids can filter against it.
		this.statsLogger.load();

		// Both luck requests report to the same handler as the match sends.
		this.luckSender.setHandler(this.handler);
		this.luckStatus.setHandler(this.handler);

		this.payDialog = new SmsPayDialog(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setTitle(getResources().getString(R.string.match_text_ok));
			progress.setMessage(getResources().getString(R.string.sending_message));
			progress.setIndeterminate(false);
			return progress;
		case 1:
			Dialog confirmDialog = new AlertDialog.Builder(this).setMessage("1")
					.setPositiveButton(R.string.ok, new SendMoreListener(this))
					.setNegativeButton(R.string.cancel, null).create();

			return confirmDialog;
		case 2:
			View v = getLayoutInflater().inflate(R.layout.sendluck_confirm, null);
			CheckBox cbStopPrompt = (CheckBox) v.findViewById(R.id.is_notify_today);

			Dialog dialog = new AlertDialog.Builder(this).setView(v)
					.setPositiveButton(R.string.match_text_preluck3, new SaveSettingsListener(this, cbStopPrompt))
					.setNegativeButton(R.string.match_text_preluck4, new SaveAndSearchListener(this, cbStopPrompt))
					.create();

			return dialog;
		case 3:
			ProgressDialog luckProgress = new ProgressDialog(this);
			luckProgress.setMessage(getResources().getString(R.string.dialog_luck_send));

			return luckProgress;
		case 4:
			Dialog unLogPop = new AlertDialog.Builder(this).setTitle(R.string.error_unlogin_warning_title)
					.setMessage(R.string.error_unlogin_warning)
					.setPositiveButton(R.string.dialog_btn_login, new LoginOpenListener(this))
					.setNeutralButton(R.string.dialog_btn_register, new RegisterOpenListener(this))
					.setNegativeButton(R.string.dialog_btn_cancel, null).create();

			return unLogPop;
		case 5:
			ProgressDialog readingProgress = new ProgressDialog(this);

			readingProgress.setMessage(getResources().getString(R.string.dialog_data_reading));
			return readingProgress;
		case 6:
			// The pay dialog instance created in onCreate is returned rather than a new one.
			return this.payDialog;
		case 25:
			View view = getLayoutInflater().inflate(R.layout.custom_luckcontent_prompt_box, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.is_notify_this_login);
			Dialog loginLuckSettingDialog = new AlertDialog.Builder(this).setView(view)
					.setPositiveButton(R.string.dialog_setting_match_msg_now,
							new ToggleLuckStatusOpenListener(this, checkBox))
					.setNegativeButton(R.string.match_text_preluck4, new ToggleLuckStatusListener(this, checkBox))
					.create();

			return loginLuckSettingDialog;
		}

		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// The flag is set before adapters are unregistered.
		this.destroyed = true;
		for (Iterator i = this.tabs.iterator(); i.hasNext();) {
			SearchTab tab = (SearchTab) i.next();
			tab.adapter.unregister();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		for (Iterator i = this.tabs.iterator(); i.hasNext();) {
			SearchTab tab = (SearchTab) i.next();
			if (tab.listView != parent)
				continue;
			this.currentList = tab.listView;
			SearchResultItem item = tab.adapter.getUser(position);
			if (item != null) {
				Intent intent = new Intent();
				intent.putExtra("uid", String.valueOf(item.uid));
				intent.putExtra("isMatchBtnEnable", item.matchEnabled);
				intent.putExtra("sex", item.sex);
				intent.putExtra("position", position);
				intent.setClass(this, ProfileActivity.class);
				startActivityForResult(intent, 1000);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean stop;
		MainTab tab = (MainTab) getParent();
		// The menu belongs to the parent, which must be a MainTab or
		// the cast throws.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			stop = true;
			tab.openOptionsMenu();
		} else {
			stop = false;
		}
		return stop;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the current tab's adapter needs pausing; the others are already paused by hideTab.
		SearchTab tab = (SearchTab) this.tabs.get(this.currentTab);
		tab.adapter.pause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			SearchTab tab = (SearchTab) this.tabs.get(this.currentTab);
			int count = tab.adapter.copyItems().size();
			// Capped at 13, the same limit getTopSelectedUids uses.
			if (count > 13)
				count = 13;
			String message = String.format(getResources().getString(R.string.if_send_match_to_13_people),
					new Object[] { Integer.valueOf(count) });

			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(message);
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		selectTab(this.currentTab);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The back-to-top button appears once more than five rows have scrolled past.
		if (firstVisibleItem > 5)
			this.btnListTop.setVisibility(View.VISIBLE);
		else
			this.btnListTop.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 1 is touch scrolling and 0 is idle; a fling (2) leaves the adapter's scrolling flag
		// unchanged.
		switch (scrollState) {
		case 1:
			findTabByView(view).adapter.setScrolling(true);
			break;
		case 0:
			findTabByView(view).adapter.setScrolling(false);
			break;
		case 2:
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered only while started, so connection errors after onStop reach no handler here.
		this.networkEvents.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.networkEvents.removeListener(this, "com.cyvaza.http.ConnectionError");
	}
}
