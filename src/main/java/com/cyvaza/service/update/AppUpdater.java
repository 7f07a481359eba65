/*
 * Checks offered app versions against a pending update saved by Java serialization in a private
 * file. It downloads the APK through a DownloadTask, shows progress in status-bar notification 0
 * and launches the package installer. attach must run first: it sets the context and notification
 * manager, and drops the saved record and its APK once the installed version name equals the saved
 * one. checkUpdate keeps whichever of the offered and saved updates is newer and starts
 * downloading it. DownloadTask reads context, updateInfo and cancelled, and calls back into the
 * progress, completion, error and install methods.
 */
package com.cyvaza.service.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {
	
	//Service related
	protected Context context;
	/**
	 * Pending update, restored from fileName by attach and replaced by checkUpdate; null means
	 * nothing to download.
	 */
	protected UpdateInfo updateInfo;
	protected Logger log = LoggerFactory.getLogger(AppUpdater.class);
	
	//download services
	protected boolean downloading;
	/**
	 * Polled by DownloadTask after each chunk; set by cancelDownload and showDownloadComplete,
	 * cleared by startDownload.
	 */
	protected boolean cancelled;
	NotificationManager notificationManager = null;
	Notification notification = null;
	boolean started = false;
	
	/**
	 * Private file holding the serialized UpdateInfo, separate from the APK file named after the
	 * update's URL.
	 */
	protected final String fileName = "AppUpdateService.class";
	
	public void attach (Context context) {
		this.context = context;
		this.updateInfo = loadUpdateInfo();
		
		if(updateInfo != null) {
			File file = context.getFileStreamPath(updateInfo.getFileName());
			if(file != null) {
				String ver = StreamUtils.getVersionName(context);
				// Exact string match, so a saved "1.0" does not match an installed "1.00".
				if(ver.equals(updateInfo.version)) {
					context.deleteFile(updateInfo.getFileName());
					context.deleteFile(fileName);
					updateInfo = null;
				}
			}
		}
		
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected UpdateInfo loadUpdateInfo() {
		File file = context.getFileStreamPath(fileName);
		FileInputStream fis = null;
		try {
			// A missing file leaves fis null, which is reported as no pending update; any failure
			// while deserializing also returns null.
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
		}

		UpdateInfo ui = null;
		if(fis != null) {
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				ui = (UpdateInfo)ois.readObject();
			} catch (Exception ex) {
			} finally {
				StreamUtils.closeQuietly(fis);
			}
		}
		
		return ui;
	}

	protected void saveUpdateInfo(UpdateInfo ui) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try{
			// Write errors are swallowed after this delete, so a failed save leaves no record at
			// all.
			context.deleteFile(fileName);
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ui);
		} catch (IOException ioex) {
			
		} finally {
			StreamUtils.closeQuietly(oos);
			StreamUtils.closeQuietly(fos);
		}
	}
	
	public void checkUpdate(String url, String productId, String version, long size) {
		downloading = true;
		UpdateInfo info = createUpdateInfo(url, version, size);
		// Example: saved 1.2 and offered 1.1 gives info null, so 1.2 is kept and its download
		// resumes below; with no saved update any valid offer is taken.
		if(updateInfo != null && info != null) {
			if(!info.isNewerThan(updateInfo)) {
				info = null;
			}
		}
		if(info != null) {
			if(updateInfo != null) {
				// Deleting the superseded APK keeps a same-named partial file from being resumed
				// for the new update.
				context.deleteFile(updateInfo.getFileName());
			}
			updateInfo = info;
			saveUpdateInfo(updateInfo);
		}
		if(updateInfo == null) {
			downloading = false;
			return;
		}
		startDownload(updateInfo);
	}

	protected UpdateInfo createUpdateInfo(String url, String version, long size) {
		UpdateInfo info = new UpdateInfo();

		info.version = version;
		info.size = size;
		if(url != null) {
			try {
				info.url = new URL(url);
			} catch (MalformedURLException ex) {
				log.error("", ex);
				info = null;
			}
		}
		return info;
	}

	protected void attachContentIntent(Notification n) {
		Intent notificationIntent = new Intent("cyvaza.activity.MainTab");
		n.contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	void updateProgress(int progress) {
		// Zero or negative progress is ignored; the bar's maximum of 100 matches DownloadTask's
		// whole percents.
		if(0 < progress) {
			notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
			String msg = String.format(context.getResources().getString(R.string.downloading_progress), Integer.valueOf(progress));
			// setLatestEventInfo replaces contentView with a standard layout, so the progress
			// layout is saved and restored around it.
			RemoteViews views = notification.contentView;
			notification.setLatestEventInfo(context, context.getText(R.string.app_name), msg, null);
			notification.contentView = views;
			attachContentIntent(notification);
			notificationManager.notify(0, notification);
		}
	}

	final void showDownloadComplete() {
		notification.icon = android.R.drawable.stat_sys_download_done;
		attachContentIntent(notification);
		notificationManager.notify(0, notification);
		
		cancelled = true;
	}
	
	final void showDownloadError() {
		Toast.makeText(context, R.string.download_new_ver_error, Toast.LENGTH_LONG).show();
	}
	
	void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

		context.startActivity(intent);
	}
	
	public void cancelDownload() {
		// Removes the progress notification; DownloadTask sees cancelled after its current chunk
		// and stops, and finishDownload then shows no error.
		notificationManager.cancel(0);
		cancelled = true;
	}
	
	private void startDownload(UpdateInfo ui) {
		cancelled = false;
		// A fresh notification per download; updateProgress first shows it once progress passes
		// zero.
		notification = new Notification(android.R.drawable.stat_sys_download,
				context.getText(R.string.app_name), System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.ntf_progress);
		
		new DownloadTask(this).execute(ui);
	}
	
	public boolean isDownloading() {
		return downloading;
	}
}
