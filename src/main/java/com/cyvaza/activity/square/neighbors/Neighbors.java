/*
 * Lists nearby users and sends match messages, either to one neighbour from a row button or to up
 * to 13 at once through dialog 1. A single send runs onClick, then the optional first-use dialog
 * 25, then sendMatchToday. That either sends for free at once or shows dialog 3 and asks
 * luckHelper for a pre-check; NeighborsSendHandler's case 9 closes that dialog and leads on to
 * confirm dialog 2, a stamp check and sendMatch. Every send stores its router token in
 * pendingRequest and its targets in selectedUids. onResponse matches the token, clears the targets
 * and posts the outcome to the handler, and the adapter is paused and resumed with the lifecycle.
 */
package com.cyvaza.activity.square.neighbors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.Login;
import com.cyvaza.activity.history.SendHistory;
import com.cyvaza.activity.match.ProfileActivity;
import com.cyvaza.activity.match.SendTypeRequest;
import com.cyvaza.activity.match.StampNumRequest;
import com.cyvaza.activity.search.query.DefaultQueryBuilder;
import com.cyvaza.activity.search.query.QueryBuilder;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Neighbors extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		ResponseListener {

	protected final int typeSend = 0;

	protected final int typeSendMore = 1;

	protected final int typeLuck = 2;

	protected final int typeLuckPre = 3;

	protected final int typeLuckSend = 4;

	protected final int sendFree = 0;

	protected final int sendPaid = 2;

	protected final int requestSend = 100;

	protected final int requestSendMore = 101;
	
	protected Logger log = LoggerFactory.getLogger(Neighbors.class);

	protected Context context;

	/**
	 * History of messaged uids. sendMatch adds single targets to it, SendMoreListener records
	 * batches, and getSelectedUids filters candidates through it; it is loaded in onCreate.
	 */
	protected SendHistory sendRecord;

	protected Handler handler;

	protected UserStore accountService;

	protected ListHolder listHolder = new ListHolder(this);

	/**
	 * Pre-send check for one target uid, started by sendMatchToday when the user has not opted out
	 * of the prompt today.
	 */
	protected SendTypeRequest luckHelper;

	/**
	 * Stamp-count request started by LuckConfirmListener before a paid send.
	 */
	protected StampNumRequest luckSender;

	/**
	 * Token returned by the message router for the latest send; onResponse ignores any response
	 * whose token is a different object.
	 */
	protected Object pendingRequest;

	/**
	 * Target uids (Long) of the current send. onClick puts exactly one here and SendMoreListener
	 * puts the batch; sendMatch only uses the first one, and onResponse clears the list.
	 */
	protected List selectedUids;

	/**
	 * Today's date as yyyy-MM-dd, set by sendMatchToday before any confirm dialog can appear, so
	 * the confirm listeners can store it.
	 */
	protected String todayDate;

	protected SmsPayDialog payHelper;

	public Neighbors() {
		this.sendRecord = new SendHistory();
		this.sendRecord.setName("SearchPeople.class");
		this.sendRecord.setType(7);

		this.accountService = AppServices.getInstance().getConfigManager();
		this.luckHelper = new SendTypeRequest();
		this.luckSender = new StampNumRequest();
		this.selectedUids = new ArrayList();
		// The handler is built here, before onCreate hands it to luckHelper and luckSender.
		this.handler = new NeighborsSendHandler(this);
	}

	/**
	 * If the stored stamp-notify date equals today's date, the user already chose to skip the
	 * prompt today, so it sends at once with selfpay 0. Otherwise it shows progress dialog 3 and
	 * starts the pre-check. A null stored date always takes the pre-check path.
	 */
	final void sendMatchToday() {
		Date now = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String notifieDate = this.accountService.getCurrentUser().stampNotifyDate;
		this.todayDate = fmt.format(now);

		if (notifieDate != null && notifieDate.equals(this.todayDate)) {
			showDialog(0);
			sendMatch(0);
		} else {
			showDialog(3);
			// Only the first selected uid is checked; onClick has just put exactly one there.
			this.luckHelper.setToUid(this.selectedUids.get(0) + "");
			this.luckHelper.sendRequest();
		}
	}

	/*
	 * 获取列表控制器， 在派发器中会使用它的信息
	 */
	protected ListHolder getListHolder(AbsListView view) {
		// The view argument is not used; the single holder serves every list.
		return this.listHolder;
	}

	protected void initList() {
		QueryBuilder defaultRule = new DefaultQueryBuilder();
		SearchRule rule = new SearchRule();
		rule.setRuleType(0);
		rule.setDelegate(defaultRule);

		this.listHolder.listView = ((ListView) findViewById(R.id.neighbors_list));
		this.listHolder.adapter = new NeighborsAdapter();
		this.listHolder.rule = rule;
		// The adapter starts paused and only loads once onResume resumes it.
		this.listHolder.adapter.pause();
		this.listHolder.adapter.setActivity(this);
		this.listHolder.adapter.setSearchParams(this.listHolder.rule);
		this.listHolder.listView.setOnScrollListener(this);
		this.listHolder.listView.setOnItemClickListener(this);
		this.listHolder.listView.setAdapter(this.listHolder.adapter);
		// Dialog 1 (SendMoreListener) sends to the first 13 neighbours, for a signed-in user.
		findViewById(R.id.search_send_all_msg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkLogin()) {
					showDialog(1);
				}
			}
		});
	}

	/**
	 * Sends to the first selected uid only; with an empty list nothing is sent. isPay becomes the
	 * selfpay value: 0 for free sends, 1 after the stamp check in the handler's case 10. With
	 * systemLuck "false" the query looks like from=U&to=T&subject=NO_SUBJECT&content=(encoded
	 * text)&reply_msg_id=NO_REPLY_MSG_ID&withtype=0&reply_send_time=(seconds)&selfpay=0&clientid=C.
	 * With "true", only withtype=1 is added before selfpay.
	 */
	protected void sendMatch(int isPay) {
		UserInfo user = AppServices.getInstance().getConfigManager()
				.getCurrentUser();

		if (this.selectedUids.size() > 0) {
			UserStore config = AppServices.getInstance().getConfigManager();

			boolean luck = config.getCurrentUser().systemLuck.equals("true") ? true
					: false;
			String content = config.getCurrentUser().luckContent;
			StringBuilder sb = new StringBuilder();

			sb.append("from=").append(user.userId);
			sb.append("&to=").append(this.selectedUids.get(0));

			if (!luck) {
				sb.append("&subject=");
				sb.append("NO_SUBJECT");
				sb.append("&content=");
				try {
					sb.append(URLEncoder.encode(content, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					this.log.error("has UnsupportedEncodingException ", e);
				}
				sb.append("&reply_msg_id=").append("NO_REPLY_MSG_ID");
				sb.append("&withtype=");
				sb.append("0");
				sb.append("&reply_send_time=");
				// Milliseconds divided by 1000 give whole seconds since the epoch.
				sb.append(System.currentTimeMillis() / 1000L);
			} else {
				sb.append("&withtype=").append("1");
			}

			sb.append("&selfpay=").append(isPay);
			sb.append("&clientid=").append(
					AppServices.getInstance().getStringLookup().getValue("clientID"));

			// Keeping the token lets onResponse match this reply and ignore others.
			this.pendingRequest = AppServices.getInstance().getMessageRouter()
					.parseText(this,
							new String[] { "msg/dosend.php?", sb.toString() },
							"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");

			this.sendRecord.add((Long) this.selectedUids.get(0));
		}
	}

	/**
	 * Only the reply to pendingRequest is handled. A retcode of 1 disables the targets' rows and
	 * posts message 100 carrying that retcode; any other retcode posts 101. A JSON error shows a
	 * toast, logs the raw text and posts nothing. selectedUids is cleared in every case once the
	 * reply is read.
	 */
	@Override
	public void onResponse(Object something, InputStream data)
			throws IOException {
		Message msg;
		if (something == this.pendingRequest) {
			byte[] buf = StreamUtils.readBytes(data);
			// The bytes are decoded with the platform default charset.
			String json = new String(buf);
			msg = null;
			try {
				JSONObject obj = new JSONObject(json);
				if (obj.getInt("retcode") == 1) {
					this.listHolder.adapter.disableItems(this.selectedUids);
					msg = this.handler.obtainMessage(100);
					msg.obj = Integer.valueOf(obj.getInt("retcode"));
				} else {
					msg = this.handler.obtainMessage(101);
				}
			} catch (JSONException e) {
				Toast.makeText(this, R.string.tip_message_sent_and_need_stamp,
						Toast.LENGTH_SHORT).show();
				this.log.error("server response 'send match' error: " + json, e);
			}
			this.selectedUids.clear();
			if (msg != null) {
				this.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown, so this
	 * catches and logs it, letting callers dismiss without tracking which dialog is open.
	 */
	public void dismissDialogSafely(int dialog) {
		try {
			dismissDialog(dialog);
		} catch (IllegalArgumentException e) {
			this.log.error("dialog not found", e);
		}
	}

	/**
	 * Returns true when no user is signed in and the login screen was started; callers only go on
	 * when it returns false.
	 */
	protected boolean checkLogin() {
		boolean needLogin = false;

		if (AppServices.getInstance().getConfigManager().getCurrentUser() == null) {
			startActivity(new Intent(this, Login.class));
			needLogin = true;
		}

		return needLogin;
	}

	/**
	 * Takes the first min(size, 13) items from a copy of the adapter's items: 20 items give 13 ids
	 * and 5 items give 5. The set merges duplicate ids, and the result is the send history's
	 * filter of that set.
	 */
	protected Set getSelectedUids() {
		List items = this.listHolder.adapter.copyItems();
		Set selectedSet = new HashSet();

		int limit = items.size() < 13 ? items.size() : 13;

		for (int i = 0; i < limit; i++) {
			selectedSet.add(((NeighborItem) items.get(i)).id);
		}

		return this.sendRecord.filter(selectedSet);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 1000 returns from the profile screen opened by onItemClick. Code 0 carries a
		// replacement query rule in "ruleMaker".
		switch (requestCode) {

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 1000:
			if (data == null) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				// Missing extras fall back to enabled (true) and row 0.
				boolean sended = data.getBooleanExtra("sended", true);
				int pos = data.getIntExtra("position", 0);
				this.listHolder.adapter.getItemAt(pos).matchEnabled = sended;

				this.listHolder.adapter.notifyDataSetChanged();
			}
			break;
		case 0:
			if (data == null) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				QueryBuilder rule = (QueryBuilder) data
						.getSerializableExtra("ruleMaker");

				if (rule == null) {
					super.onActivityResult(requestCode, resultCode, data);
				} else {
					// Only result code 0 resets the list and swaps the rule's delegate, but any
					// non-null rule resumes the adapter.
					switch (resultCode) {
					case 0:
						this.listHolder.adapter.reset();
						this.listHolder.rule.setDelegate(rule);
						break;
					default:
						break;
					}
					this.listHolder.adapter.resume();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row's match button carries its neighbour's uid as a Long tag.
		long uid = ((Long) v.getTag()).longValue();
		this.selectedUids.clear();
		this.selectedUids.add(Long.valueOf(uid));

		if (!checkLogin()) {
			UserInfo info = this.accountService.getCurrentUser();
			String isFirstLaunch = info.isFirstLaunch;
			String settingNow = info.notifyThisLogin;

			// A null isFirstLaunch (first use), or both flags "true", shows first-use dialog 25.
			// After LuckSettingsListener stores isFirstLaunch "false", clicks go straight to
			// sendMatchToday.
			if ((isFirstLaunch == null)
					|| ((isFirstLaunch.equals("true")) && (settingNow
							.equals("true")))) {
				showDialog(25);

			} else {
				sendMatchToday();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbors);
		this.context = this;
		initList();
		this.sendRecord.load();
		// Both helpers report through the same handler, so their results arrive in
		// NeighborsSendHandler.
		this.luckHelper.setHandler(this.handler);
		this.luckSender.setHandler(this.handler);

		this.payHelper = new SmsPayDialog(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog ids: 0 is sending progress, 1 the batch confirm, 2 the stamp confirm, 3 the
		// pre-check progress, 4 the pay dialog, 21 the data-reading progress and 25 the first-use
		// prompt. Android builds each managed dialog once per id and reuses it, so the checkbox
		// bound to each listener stays the same view.
		switch (id) {
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.dialog_luck_send));
			break;
		case 4:
			dialog = this.payHelper;
			break;
		case 25:
			View v = getLayoutInflater().inflate(
					R.layout.custom_luckcontent_prompt_box, null);
			CheckBox cb = (CheckBox) v.findViewById(R.id.is_notify_this_login);
			dialog = new AlertDialog.Builder(this)
					.setView(v)
					.setPositiveButton(R.string.dialog_setting_match_msg_now,
							new LuckSettingsListener(this, cb))
				.setNegativeButton(R.string.match_text_preluck4, new LuckNotifyCancelListener(this, cb) ).create();
			break;
		case 2:
			View v2 = getLayoutInflater().inflate(R.layout.sendluck_confirm,
					null);
			CheckBox cb2 = (CheckBox) v2.findViewById(R.id.is_notify_today);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setView(v2)
					.setPositiveButton(R.string.match_text_preluck3, new LuckConfirmListener(this, cb2))
			                .setNegativeButton(R.string.match_text_preluck4, new LuckConfirmCancelListener(this, cb2)).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.if_send_match_to_13_people)
					.setPositiveButton(R.string.ok, new SendMoreListener(this))
					.setNegativeButton(R.string.cancel, null).create();
			break;
		case 21:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.dialog_data_reading));
			break;

		case 0:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setTitle(getResources().getString(
					R.string.match_text_ok));
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.sending_message));
			((ProgressDialog) dialog).setIndeterminate(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding the search menu twice.
		menu.clear();
		MenuInflater infl = getMenuInflater();
		infl.inflate(R.menu.search_menu, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		// The adapter is taken offline before the activity is torn down.
		this.listHolder.adapter.setOffline();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (this.listHolder.listView == parent) {
			NeighborItem item = this.listHolder.adapter.getItemAt(position);

			if (item != null) {
				Intent intent = new Intent();
				intent.putExtra("uid", String.valueOf(item.id));
				// The profile screen gets whether this row's match button is still enabled, and
				// hands the result back under request 1000.
				intent.putExtra("isMatchBtnEnable", view.findViewById(
						R.id.search_result_cell_match_button).isEnabled());
				intent.putExtra("position", position);
				intent.putExtra("sex", item.sex);
				intent.setClass(this, ProfileActivity.class);
				startActivityForResult(intent, 1000);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh empties the list and resumes loading from scratch; every item reports handled.
		switch (item.getItemId()) {
		case R.id.item_search_refresh:
			this.listHolder.adapter.reset();
			this.listHolder.adapter.resume();
			break;
		}

		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// State 0 (idle) clears the adapter's updating flag and state 1 (touch scroll) sets it; a
		// fling (2) leaves it unchanged.
		switch (scrollState) {
		case 0:
			getListHolder(view).adapter.updating = false;
			break;
		case 1:
			getListHolder(view).adapter.updating = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.listHolder.adapter.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.listHolder.adapter.resume();
	}
}
