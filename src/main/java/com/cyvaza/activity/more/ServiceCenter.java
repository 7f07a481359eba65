/*
 * Shows a fixed list of four service entries (diamond, message read, message send, VIP), each with
 * an icon, a title and a description, and sends row clicks to ServiceCenterItemListener. It
 * registers for connection-error events between onStart and onStop, but onEvent ignores them.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvaza.R;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;

import java.util.ArrayList;

public class ServiceCenter extends Activity implements EventListener {

	protected UserStore userSession;
	protected UserInfo userInfo;
	protected EventBus connectionMonitor;
	protected ServiceItemAdapter adapter;

	protected ListView serviceList;

	protected Context context;
	protected Context hostContext;

	/**
	 * context and hostContext both refer to this activity. The click listener is created here, and
	 * onCreate attaches it to the list.
	 */
	public ServiceCenter() {
		this.userSession = AppServices.getInstance().getConfigManager();
		this.userInfo = this.userSession.getCurrentUser();
		this.connectionMonitor = AppServices.getInstance().getEventBus();
		this.context = this;
		this.hostContext = this;

		this.itemClickListener = new ServiceCenterItemListener(this);
	}

	protected ArrayList items;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * An existing list is cleared and reused, so repeated calls never duplicate entries. The add
	 * order sets the list positions, from 0 for diamond to 3 for VIP.
	 */
	protected void loadItems() {
		if (this.items == null) {
			this.items = new ArrayList();
		} else {
			this.items.clear();
		}

		ServiceItem diamondItem = new ServiceItem(this);
		diamondItem.icon = getResources().getDrawable(
				R.drawable.icon_service_diamond);
		diamondItem.title = getString(R.string.service_center_diamond_title);
		diamondItem.description = getString(R.string.service_center_diamond_description);
		this.items.add(diamondItem);

		ServiceItem msgReadItem = new ServiceItem(this);
		msgReadItem.icon = getResources().getDrawable(
				R.drawable.icon_service_msg_read);
		msgReadItem.title = getString(R.string.service_center_msg_read_title);
		msgReadItem.description = getString(R.string.service_center_msg_read_description);
		this.items.add(msgReadItem);

		ServiceItem msgSendItem = new ServiceItem(this);
		msgSendItem.icon = getResources().getDrawable(
				R.drawable.icon_service_msg_send);
		msgSendItem.title = getString(R.string.service_center_msg_send_title);
		msgSendItem.description = getString(R.string.service_center_msg_send_description);
		this.items.add(msgSendItem);

		ServiceItem vipItem = new ServiceItem(this);
		vipItem.icon = getResources().getDrawable(
				R.drawable.icon_service_vip);
		vipItem.title = getString(R.string.service_center_vip_title);
		vipItem.description = getString(R.string.service_center_vip_description);
		this.items.add(vipItem);
	}

	/**
	 * Empty, so the registration made in onStart has no visible effect on this screen.
	 */
	@Override
	public void onEvent(Object source, String event) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_center);

		this.serviceList = ((ListView) findViewById(R.id.service_center_list));

		this.serviceList
				.setBackgroundResource(R.drawable.bg_list_item_selected);
		this.serviceList.setDividerHeight(0);

		this.serviceList.setOnItemClickListener(this.itemClickListener);

		loadItems();

		// The adapter holds the same list object that loadItems fills.
		this.adapter = new ServiceItemAdapter(this, this, R.layout.square_item,
				this.items);

		this.serviceList.setAdapter(this.adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.connectionMonitor
				.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.connectionMonitor.removeListener(this,
				"com.cyvaza.http.ConnectionError");
	}
}
