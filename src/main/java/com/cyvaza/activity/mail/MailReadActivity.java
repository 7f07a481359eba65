/*
 * Opens one mail from its extras, then asks for the correspondent's profile and the conversation
 * at once. The distance is asked for only after the profile has been shown in updateInfoViews. The
 * header, conversation, distance and blacklist loaders are all given the same MailReadHandler. The
 * one blacklist loader has its type set per choice before each request. A connection error event
 * is forwarded to that handler as message 0, but only while the screen is in front.
 */
package com.cyvaza.activity.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.DateUtils;
import com.cyvaza.util.OptionLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one personal mail (opened from MailHomeActivity with msg_id, uid, box_type, send_time and
 * content): the text, the correspondent's profile summary, avatar, online status and distance, the
 * conversation with them, reply, quick reply and the blacklist.
 */
public class MailReadActivity extends Activity implements EventListener, DialogInterface.OnClickListener {
	/**
	 * Set at the start of onDestroy, before the loaders are handed to the router.
	 */
	protected boolean destroyed;
	protected View progressBar;
	protected Handler handler;
	protected Logger logger = LoggerFactory.getLogger(MailReadActivity.class);
	/**
	 * Holds the conversation rows as ChatMessage objects. ChatListAdapter reads this list
	 * directly, so a change shows only after chatAdapter.notifyDataSetChanged().
	 */
	protected ArrayList chatList = new ArrayList();
	protected ChatListLoader chatListLoader;
	protected UserInfoLoader headerLoader;
	protected DistanceLoader distanceLoader;
	protected BlacklistRequestLoader blacklistLoader;
	/**
	 * Starts empty so the adapter and the info views can read it before the profile reply arrives.
	 */
	protected MailUserInfo userInfo = new MailUserInfo();
	/** The reader's own sex; it picks the fail portrait of the correspondent. */
	protected String sex;
	protected ImageView avatarView;
	protected View editLayout;
	protected View viewLayout;
	protected ChatListAdapter chatAdapter;
	/** The correspondent. */
	protected String uid;
	protected String msgId;
	protected String sendTime;
	protected String content;
	protected String[] quickReplies;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailread);
		Bundle extras = getIntent().getExtras();
		msgId = extras.getString("msg_id");
		uid = extras.getString("uid");
		sendTime = extras.getString("send_time");
		content = extras.getString("content");
		UserInfo me = AppServices.getInstance().getConfigManager().getCurrentUser();
		// Without a signed-in user or a recorded sex, the empty string is used.
		sex = me == null || me.sex == null ? "" : me.sex;
		// Created before the loaders below, since each of them is given this handler.
		handler = new MailReadHandler(this);

		progressBar = findViewById(R.id.mail_progressbar);
		progressBar.setOnTouchListener(new MailReadTouchListener(this));
		avatarView = (ImageView) findViewById(R.id.mail_read_avatar);
		viewLayout = findViewById(R.id.mail_read_view_layout);
		editLayout = findViewById(R.id.mail_read_edit_layout);
		((TextView) findViewById(R.id.mail_read_time)).setText(formatTime(sendTime));
		((TextView) findViewById(R.id.mail_read_content)).setText(content);
		chatAdapter = new ChatListAdapter(this);
		((ListView) editLayout).setAdapter(chatAdapter);
		((ToggleButton) findViewById(R.id.mail_read_toggle)).setOnCheckedChangeListener(new MailReadCheckedListener(this));
		findViewById(R.id.mail_read_btn_reply).setOnClickListener(new MailReadActionListener(this));
		findViewById(R.id.mail_read_btn_other).setOnClickListener(new MailReadOtherActionListener(this));
		View quickButton = findViewById(R.id.mail_read_btn_quick);
		quickButton.setOnClickListener(new MailReadMenuClickListener(this));
		// The quick button carries a context menu listing the quick replies, built in
		// onCreateContextMenu.
		registerForContextMenu(quickButton);
		quickReplies = getResources().getStringArray(R.array.mail_read_text_quick_content_array);

		headerLoader = new UserInfoLoader();
		headerLoader.setHandler(handler);
		headerLoader.setTargetUid(uid);
		// These are the profile fields this screen asks for, by the server's field numbers.
		headerLoader.setInfoTypes(new ArrayList(Arrays.asList(3, 6, 100, 101, 104, 105, 112, 114, 123, 152, 153, 206, 221)));
		chatListLoader = new ChatListLoader();
		chatListLoader.setHandler(handler);
		chatListLoader.setAnotherUid(uid);
		distanceLoader = new DistanceLoader();
		distanceLoader.setHandler(handler);
		distanceLoader.setTargetUid(uid);
		blacklistLoader = new BlacklistRequestLoader();
		blacklistLoader.setHandler(handler);
		// The blacklist requests name the correspondent's uid, passed through setMsgId.
		blacklistLoader.setMsgId(uid);

		// The bar stays up until updateInfoViews hides it. The profile and conversation requests
		// go out together, and the distance request waits for the profile.
		progressBar.setVisibility(View.VISIBLE);
		headerLoader.queryInfo();
		chatListLoader.requestChatList();
	}

	/** Seconds since the epoch as a date and time. */
	static String formatTime(String seconds) {
		// Seconds are turned into milliseconds for Date, so "120" becomes 120000 ms. A value that
		// is not a whole number makes Long.parseLong throw NumberFormatException.
		return DateUtils.formatDate(new Date(Long.parseLong(seconds) * 1000L), "yyyy-MM-dd HH:mm");
	}

	/** The conversation arrived: its rows name the correspondent by the profile's nickname. */
	protected void bindUserInfo(MailUserInfo info) {
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the rows and scrolls to the last entry of chatList.
	 */
	protected void refreshView() {
		chatAdapter.notifyDataSetChanged();
		((ListView) editLayout).setSelection(chatList.size() - 1);
	}

	/** The profile summary arrived: show it, then ask for the distance. */
	protected void updateInfoViews() {
		progressBar.setVisibility(View.GONE);
		((TextView) findViewById(R.id.mail_read_text_info_0)).setText(userInfo.nickname);
		// A missing location leaves the line as the age alone; otherwise the location follows the
		// age after a comma.
		String location = userInfo.location == null ? "" : ", " + userInfo.location;
		((TextView) findViewById(R.id.mail_read_text_info_1)).setText(getString(R.string.mail_read_age, userInfo.age) + location);
		// Weight, speciality and belief are left out where the profile screen hides their rows.
		((TextView) findViewById(R.id.mail_read_text_info_2)).setText((userInfo.weight == 0 ? getString(R.string.mail_read_height, userInfo.height)
				: getString(R.string.mail_read_height_weight, userInfo.height, userInfo.weight))
				+ ", " + OptionLookup.getEducationText(this, userInfo.education) + ", " + OptionLookup.getIncomeText(this, userInfo.income)
				+ profileItem(R.array.profile_speciality_array, userInfo.occupation - 1) + profileItem(R.array.profile_belief_array, userInfo.belief - 1));
		((TextView) findViewById(R.id.mail_read_text_info_3)).setText(OptionLookup.getOnlineText(this, userInfo.onlineStatus));
		// Redrawn again because rows from the correspondent now have a nickname to show.
		chatAdapter.notifyDataSetChanged();
		// Asked for only now, so the distance request always follows a shown profile.
		distanceLoader.requestDistance();
	}

	/** ", " and the profile screen's word at index, or nothing when index is out of the list. */
	private String profileItem(int resource, int index) {
		String[] items = getResources().getStringArray(resource);
		// Callers pass the 1-based profile code minus one. Code 1 picks the first word; code 0
		// gives -1 and adds nothing, as does a code past the end of the array.
		return index >= 0 && index < items.length ? ", " + items[index] : "";
	}

	protected void setUnreadCount(int count) {
		// A count of 3 gives the unread label followed by "(3)".
		setTitle(getString(R.string.mail_home_text_unread) + "(" + count + ")");
	}

	/** The reply of relation/http_blacklist.php ({"retcode":1, ...}) for the type sent. */
	protected void onSendResult(Message msg) {
		// The bar shown by onClick goes away whatever the outcome.
		progressBar.setVisibility(View.GONE);
		String type = msg.getData().getString("type");
		try {
			JSONObject result = new JSONObject(msg.getData().getString("result"));
			// Any retcode but 1 counts as a failure, whatever the type.
			if (result.getInt("retcode") != 1) {
				Toast.makeText(this, R.string.mail_read_black_failed, Toast.LENGTH_SHORT).show();
			} else if (type.equals("add")) {
				// A block is confirmed by a dialog whose positive button hands over to
				// MailReadExitListener; the cancel button only closes the dialog.
				new AlertDialog.Builder(this).setMessage(getString(R.string.mail_read_black_added, userInfo.nickname))
						.setPositiveButton(R.string.mail_read_close, new MailReadExitListener(this))
						.setNegativeButton(R.string.cancel, null).show();
			} else if (type.equals("delete")) {
				Toast.makeText(this, getString(R.string.mail_read_black_deleted, userInfo.nickname), Toast.LENGTH_SHORT).show();
			} else {
				// Any other type is the query: the reply's list holds one object per blocked
				// member, each with a nickname.
				JSONArray list = result.getJSONArray("list");
				String[] names = new String[list.length()];
				for (int i = 0; i < names.length; i++) {
					names[i] = list.getJSONObject(i).getString("nickname");
				}
				new AlertDialog.Builder(this).setTitle(R.string.mail_read_black_list)
						.setMessage(names.length == 0 ? getString(R.string.mail_read_black_empty) : join(names)).show();
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or lacks retcode, list or a nickname, ends here with the
			// failure toast.
			logger.error("blacklist result parse error:" + msg.getData().getString("result"), e);
			Toast.makeText(this, R.string.mail_read_black_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private static String join(String[] names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// A newline goes before a name once the text is not empty, so {"a", "b"} gives "a\nb".
			sb.append(sb.length() == 0 ? "" : "\n").append(name);
		}
		return sb.toString();
	}

	/** Writes back to the correspondent, as a reply to this mail. */
	protected void replyToMail() {
		// A null content leaves MailSendActivity's text field empty, since that screen fills the
		// field only when content is set.
		replyWith(null);
	}

	protected void replyWith(String text) {
		// MailSendActivity reads to_id, nickname, reply_msg_id, reply_send_time and content from
		// these extras.
		Intent intent = new Intent(this, MailSendActivity.class);
		intent.putExtra("to_id", uid);
		intent.putExtra("nickname", userInfo.nickname);
		intent.putExtra("reply_msg_id", msgId);
		intent.putExtra("reply_send_time", sendTime);
		intent.putExtra("content", text);
		startActivity(intent);
	}

	/** The blacklist actions: block, unblock, show. */
	protected void showOtherActions() {
		// The item order must match the type array in onClick: index 0 is add, 1 is delete, 2 is
		// query.
		new AlertDialog.Builder(this).setItems(new String[] { getString(R.string.mail_read_black_add),
				getString(R.string.mail_read_black_delete), getString(R.string.mail_read_black_query) }, this).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		// The value which is the tapped item's index, in the same order as the labels in
		// showOtherActions.
		blacklistLoader.setType(new String[] { "add", "delete", "query" }[which]);
		// The bar is hidden again in onSendResult.
		progressBar.setVisibility(View.VISIBLE);
		blacklistLoader.requestBlacklist();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		for (int i = 0; i < quickReplies.length; i++) {
			// Each item's id is its index, which onContextItemSelected uses to find the phrase
			// again.
			menu.add(0, i, i, quickReplies[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The phrase opens the send screen as prefilled text rather than being sent straight away.
		replyWith(quickReplies[item.getItemId()]);
		return true;
	}

	public void onEvent(Object source, String eventName) {
		// Sent through the handler so the reaction runs on the handler's thread, whichever thread
		// raised the event.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen listens only while in front, because onPause removes the same listener.
		AppServices.getInstance().getEventBus().addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppServices.getInstance().getEventBus().removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
		ResultHandler router = AppServices.getInstance().getMessageRouter();
		router.setRequest(headerLoader);
		router.setRequest(chatListLoader);
		router.setRequest(distanceLoader);
		router.setRequest(blacklistLoader);
	}
}
