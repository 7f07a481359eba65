package com.cyvaza.service.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvaza.service.AppServices;
import com.cyvaza.service.EventNames;

/**
 * The device's connection state, network type and APN type, kept from the connectivity
 * broadcasts. A change of state fires NETWORK_CONNECTION_ON or NETWORK_CONNECTION_OFF.
 */
public class NetStatusWatcher extends BroadcastReceiver {
	protected Context context;
	protected String connectionStatus = EventNames.NETWORK_CONNECTION_OFF;
	protected String networkType;
	protected String apnType;

	public void start(Context context) {
		this.context = context;
		update();
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stop() {
		try {
			context.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// not registered (any more)
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String before = connectionStatus;
		update();
		if (!before.equals(connectionStatus)) {
			AppServices.getInstance().getEventBus().fire(this, connectionStatus);
		}
	}

	protected synchronized void update() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			connectionStatus = EventNames.NETWORK_CONNECTION_OFF;
			networkType = null;
			apnType = null;
			return;
		}
		connectionStatus = EventNames.NETWORK_CONNECTION_ON;
		networkType = info.getType() == ConnectivityManager.TYPE_WIFI ? "NETWORK_CONNECTION_TYPE_WIFI"
				: "NETWORK_CONNECTION_TYPE_GPRS";
		String apn = info.getExtraInfo();
		apnType = apn != null && apn.toLowerCase().contains("wap") ? "CONNECTION_APN_TYPE_WAP"
				: "CONNECTION_APN_TYPE_NET";
	}

	/** NETWORK_CONNECTION_ON or NETWORK_CONNECTION_OFF. */
	public String getConnectionStatus() {
		return connectionStatus;
	}

	/** NETWORK_CONNECTION_TYPE_WIFI or NETWORK_CONNECTION_TYPE_GPRS (any mobile network); null off line. */
	public String getNetworkType() {
		return networkType;
	}

	/** CONNECTION_APN_TYPE_WAP on a WAP access point, else CONNECTION_APN_TYPE_NET; null off line. */
	public String getApnType() {
		return apnType;
	}
}
