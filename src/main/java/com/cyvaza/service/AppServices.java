package com.cyvaza.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyvaza.activity.SubmitLocationAndNearByService;
import com.cyvaza.activity.smspay.CheckSMSService;
import com.cyvaza.activity.smspay.SmsReceiverHolder;
import com.cyvaza.service.callback.MessageRouter;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.location.LocationService;
import com.cyvaza.service.location.ResetLocationService;
import com.cyvaza.service.network.NetStatusWatcher;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.service.socket.SocketConnection;
import com.cyvaza.service.update.AppUpdater;

/**
 * The registry of the app's services. StartServicePoolService.initializeServicePool fills it, in
 * the order the services read each other.
 */
public class AppServices {
	protected static final AppServices instance = new AppServices();

	protected boolean initialized;
	protected EventBus eventBus;
	protected StringLookup stringLookup;
	protected UserStore configManager;
	protected NetStatusWatcher netStatus;
	protected MessageRouter messageRouter;
	protected MessageRouter pushManager;
	protected DataStore dataStore;
	protected ImageLoader session;
	protected LocationService locationHub;
	protected SocketConnection socketClient;
	protected AppUpdater cacheStore;

	public static AppServices getInstance() {
		return instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** The saved accounts and the current user. */
	public UserStore getConfigManager() {
		return configManager;
	}

	public StringLookup getStringLookup() {
		return stringLookup;
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	/** The data channel. */
	public MessageRouter getMessageRouter() {
		return messageRouter;
	}

	/** The image channel. */
	public MessageRouter getPushManager() {
		return pushManager;
	}

	/** Images by URL, cached. */
	public ImageLoader getSession() {
		return session;
	}

	public DataStore getDataStore() {
		return dataStore;
	}

	public LocationService getLocationHub() {
		return locationHub;
	}

	/** The push socket. */
	public SocketConnection getSocketClient() {
		return socketClient;
	}

	public NetStatusWatcher getNetStatus() {
		return netStatus;
	}

	/** The app updater. */
	public AppUpdater getCacheStore() {
		return cacheStore;
	}

	/**
	 * Starts what runs for a signed-in user (sign-in calls it once the current user is set): the
	 * push socket, connected off the caller's thread, the location reset, the location upload with
	 * the nearby count, and the check for pay-confirmation SMS, in the inbox and as they arrive
	 * (SmsReceiverHolder's receiver, on the application context, which logout unregisters).
	 */
	public void startUserServices(Context context) {
		new Thread(new Runnable() {
			public void run() {
				socketClient.start();
			}
		}, "push-connect").start();
		context.startService(new Intent(context, ResetLocationService.class));
		context.startService(new Intent(context, SubmitLocationAndNearByService.class));
		context.startService(new Intent(context, CheckSMSService.class));
		context.getApplicationContext().registerReceiver(SmsReceiverHolder.getInstance().getReceiver(),
				new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
	}

	/** Stops what runs in the background: the push socket, the HTTP channels, the network watcher. */
	public void stopServices(Context context) {
		if (!initialized) {
			return;
		}
		initialized = false;
		socketClient.stop();
		messageRouter.stop();
		pushManager.stop();
		netStatus.stop();
		context.stopService(new Intent(context, StartServicePoolService.class));
	}
}
