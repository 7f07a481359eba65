package com.cyvaza.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.callback.ConfigLoader;
import com.cyvaza.service.callback.MessageRouter;
import com.cyvaza.service.config.XmlUserStore;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.location.LocationProviderHolder;
import com.cyvaza.service.location.LocationServiceImpl;
import com.cyvaza.service.network.NetStatusWatcher;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.service.socket.SocketConnection;
import com.cyvaza.service.socket.SocketManager;
import com.cyvaza.service.update.AppUpdater;
import com.mapbar.android.location.CellLocationProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the app's services into AppServices. Splash calls the static methods on the main thread;
 * as a started Service it keeps the process running.
 */
public class StartServicePoolService extends Service {
	protected static Logger logger = LoggerFactory.getLogger(StartServicePoolService.class);

	/** Sets up the location provider that the location services use. */
	public static void startCellLocation(Context context) {
		LocationProviderHolder.setProvider(new CellLocationProvider(context));
	}

	/**
	 * Builds every service, synchronously and in the order they read each other: events, settings,
	 * accounts, network, HTTP channels, cache and images, location, push socket, updater.
	 */
	public static synchronized void initializeServicePool(Context context) {
		AppServices pool = AppServices.getInstance();
		pool.eventBus = new EventBus();
		pool.stringLookup = new StringLookup(context);
		Map<String, String> httpConfig = loadConfig(context, "http_config.xml");
		XmlUserStore userStore = new XmlUserStore();
		userStore.init(context);
		pool.configManager = userStore;
		pool.netStatus = new NetStatusWatcher();
		pool.netStatus.start(context);
		pool.messageRouter = new MessageRouter(context, httpConfig, "data");
		pool.pushManager = new MessageRouter(context, httpConfig, "image");
		pool.dataStore = new DataStore(context, loadConfig(context, "file_store.xml"));
		pool.session = new ImageLoader();
		LocationServiceImpl location = new LocationServiceImpl();
		pool.locationHub = location;
		location.start2(context);
		pool.socketClient = new SocketConnection();
		new SocketManager().start(context);
		AppUpdater updater = new AppUpdater();
		updater.attach(context);
		pool.cacheStore = updater;
		pool.initialized = true;
	}

	protected static Map<String, String> loadConfig(Context context, String fileName) {
		try {
			return new ConfigLoader().load(context, fileName);
		} catch (IOException e) {
			logger.error("error on loading " + fileName, e);
			return new HashMap<String, String>();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
