/*
 * Lists the phone's contacts with checkboxes and sends one SMS text to each checked contact in
 * turn. onCreate reads every phone-number row from the contacts provider, skips entries already
 * held in seenNumbers and hands the list to ContactAdapter. The send menu item collects the
 * checked items with filterChecked and calls sendSms for the contact at sendIndex. sendSms
 * requests a SENT_SMS_ACTION broadcast, and ContactPickerReceiver receives it while registered
 * between onStart and onStop. The text comes from the launching intent's "content" extra, or else
 * from a default string resource.
 */
package com.cyvaza.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactPicker extends Activity {
	
	/**
	 * 成员变量
	 */
	Context context;
	ListView listView;
	Button sendButton;
	/**
	 * Snapshot of the checked contacts taken when the send menu item is chosen; sendIndex is a
	 * position in this list.
	 */
	ArrayList<ContactItem> selectedContacts;
	ArrayList<ContactItem> contacts;
	ProgressDialog progressDialog;
	String smsContent;
	Intent intent;
	ContactAdapter adapter;
	Cursor cursor;
	/**
	 * Used only to skip duplicate rows while loading; what counts as a duplicate depends on
	 * ContactItem's equals and hashCode.
	 */
	HashSet<ContactItem> seenNumbers = new HashSet<ContactItem>();
	/**
	 * Position of the next recipient in selectedContacts; sendSms sets it back to 0 once the index
	 * reaches the list size.
	 */
	int sendIndex = 0;
	
	/**
	 * 获取列表中的所有已选联系人信息
	 * @param contacts 给定的联系人列表
	 * @return 选中联系人列表
	 */
	final ArrayList<ContactItem> filterChecked(ArrayList<ContactItem> contacts) {
		// Keeps the input order, so positions in the result follow the order of the displayed
		// list; an empty input gives an empty list.
		ArrayList<ContactItem> result = new ArrayList<ContactItem>();
		for (ContactItem c : contacts) {
			if (c.checked) {
				result.add(c);
			}
		}
		return result;
	}
	
	/**
	 * 发送短信
	 * @param contacts 接收者
	 * @param index 发送序号
	 */
	final void sendSms(ArrayList<ContactItem> contacts, int index) {
		SmsManager smsManager = SmsManager.getDefault();
		// The default text is used only when no "content" extra was supplied, and it is then kept
		// in the field for later calls.
		if (smsContent == null) {
			// 获取默认推荐短信
			smsContent = getString(R.string.recommend_sms_text);
		}
		// 消息内容
		ArrayList<String> messages = smsManager.divideMessage(smsContent);
		// 消息发送意图
		Intent actionIntent = new Intent("SENT_SMS_ACTION");
		// 发送结果
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				actionIntent, 0);

		// Three outcomes: no recipients shows a toast, an index inside the list sends to that
		// contact, and an index past the end means every contact has been sent to. For example,
		// with 3 checked contacts, indexes 0 to 2 send and index 3 resets sendIndex and shows the
		// finished toast.
		int size = contacts.size();
		if (size <= 0) {
			// 没有接收者
			Toast.makeText(context, R.string.contact_picker_no_data,
					Toast.LENGTH_LONG).show();
		} else if (index < size) {
			// 依次发送各个联系人信息
			ContactItem item = contacts.get(index);
			
			String format = getString(R.string.contact_picker_send_sms_to);
			// The dialog text is the resource prefix followed by the contact's name and an
			// ellipsis.
			progressDialog = ProgressDialog.show(context, "", format + item.name + "...");
			
			// Builds one sent-intent slot per message part, so the SENT_SMS_ACTION broadcast is
			// tied to the final part rather than to every part.
			ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
			
			// 消息发送意图
			for (int i = 0; i < messages.size(); i++) {
				intents.add(null);
			}
			// Puts sentIntent at the index of the last part: for a 3-part text, parts 0 and 1 get
			// null and part 2 gets the broadcast intent.
			intents.add(messages.size() - 1, sentIntent);
			// The service-centre address and the delivery intents are null, so only the sent
			// result is reported back.
			smsManager.sendMultipartTextMessage(item.number, null, messages, intents, null);
		} else {
			// 所有联系人信息均已发送完毕
			sendIndex = 0;
			Toast.makeText(context,
					R.string.contact_picker_send_sms_finished,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 发送短信监听器
	 */
	private View.OnClickListener sendClickListener = new ContactPickerClickListener(this);

	/**
	 * 发送短信广播接收器
	 */
	BroadcastReceiver sentReceiver = new ContactPickerReceiver(this);
	
	/**
	 * 检测SIM卡状态
	 * @return SIM卡是否就绪
	 */
	public boolean checkSimState() {
		// 获取SIM卡状态	
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = false;
		// Only SIM_STATE_READY returns true. Each listed non-ready state shows its own toast, and
		// any other state returns false with no message.
		switch (tm.getSimState()) {		
			case TelephonyManager.SIM_STATE_ABSENT:
				Toast.makeText(context, R.string.sim_state_absent, Toast.LENGTH_LONG).show();
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				Toast.makeText(context, R.string.sim_state_network_locked, Toast.LENGTH_LONG).show();
				break;			
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				Toast.makeText(context, R.string.sim_state_pin_required, Toast.LENGTH_LONG).show();
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				Toast.makeText(context, R.string.sim_state_puk_required, Toast.LENGTH_LONG).show();
				break;
			case TelephonyManager.SIM_STATE_READY:
				result = true;
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				Toast.makeText(context, R.string.sim_state_unknown, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker);

		intent = getIntent();
		if (intent != null) {
			smsContent = intent.getStringExtra("content");
		}

		listView = (ListView) findViewById(R.id.list_contacts);
		sendButton = (Button) findViewById(R.id.btn_contact_picker_send_sms);
		sendButton.setOnClickListener(sendClickListener);
		// Must be set before checkSimState runs, because its toasts use this field.
		context = this;

		// 检测SIM卡状态
		if (checkSimState() == false) {
			// finish() only asks the activity to close; the contact loading below still runs.
			finish();
		}

		// 读取手机通讯录
		cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		// Ties the cursor to the activity lifecycle instead of closing it by hand.
		startManagingCursor(cursor);
		// 联系人列表
		contacts = new ArrayList<ContactItem>();
		// Loops by row count rather than by moveToNext's result. With zero rows the body never
		// runs, and the empty-list toast below is shown.
		final int contactCount = cursor.getCount();
		cursor.moveToFirst();
		for (int i = 0; i < contactCount; i++) {
			String number = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String name = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			ContactItem contact = new ContactItem(this);
			contact.name = name;
			contact.number = number;
			
			// 跳过重复的联系人
			if (seenNumbers.add(contact)) // 如果该联系人第一次出现
			{
				// HashSet.add returns false for an item equal to one already in the set, so only
				// the first occurrence reaches the displayed list.
				contacts.add(contact);
			}
			
			cursor.moveToNext();
		}
		
		if (contacts.size() == 0) {
			Toast.makeText(context, R.string.contact_no_record, Toast.LENGTH_LONG).show();
		}

		adapter = new ContactAdapter(this, context, contacts);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ContactItemClickListener(this));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_menu, menu);

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_send_sms:
			// Filters again on every press, so the recipients are the items checked at that
			// moment; sending starts from the current sendIndex.
			selectedContacts = filterChecked(contacts);
			sendSms(selectedContacts, sendIndex);
			break;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter();
		filter.addAction("SENT_SMS_ACTION");
		// Registered while the activity is started so the sent broadcast reaches
		// ContactPickerReceiver; it is paired with the unregister in onStop.
		context.registerReceiver(sentReceiver, filter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {

		super.onStop();
		context.unregisterReceiver(sentReceiver);
	}

}
