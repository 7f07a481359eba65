/*
 * Downloads the update APK on an AsyncTask background thread, resuming a partial file with an HTTP
 * Range request. It reports whole-percent progress, completion or failure back to the AppUpdater
 * that created it. doInBackground, onProgressUpdate and onPostExecute only delegate to
 * runDownload, reportProgress and finishDownload. Those methods use the updater's context,
 * updateInfo and cancelled flag.
 */
package com.cyvaza.service.update;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvaza.util.NetUtils;
import com.cyvaza.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadTask extends AsyncTask<UpdateInfo, Integer, File> {
	
	final AppUpdater updater;

	public DownloadTask(AppUpdater updater) {
		this.updater = updater;
	}

	protected File runDownload(UpdateInfo... infos) {
		return downloadFile(infos[0]);
	}

	private File downloadFile(UpdateInfo ui) {
		BufferedInputStream in = null;
		File file = null;
		// Resume offset is the length of the file named by updater.updateInfo, the same object
		// startDownload passes in as ui.
		long bytesRead = getDownloadedLength();
		try {
			Context appContext = updater.context.getApplicationContext();
			HttpURLConnection urlCon = NetUtils.openConnection(appContext, ui.url);
			urlCon.setRequestProperty("Range", "bytes=" + bytesRead + "-");
			// Any answer other than 206 Partial Content means the whole file is coming, so the
			// partial file is deleted and counting restarts at zero.
			if (urlCon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				updater.context.deleteFile(ui.getFileName());
				bytesRead = 0;
			}
			in = new BufferedInputStream(urlCon.getInputStream());
			int percentDone = 0;
			int count;
			byte[] buffer = new byte[4096];
			
			String fileName = ui.getFileName();
			while ((count = in.read(buffer)) != -1) {
				writeChunk(buffer, count, fileName);
				bytesRead += count;
				int previousPercent = percentDone;
				// Example: size 1,000,000 after 12,288 bytes gives 1, published only because the
				// whole percent rose; a size of 0 gives Infinity, cast to Integer.MAX_VALUE.
				percentDone = (int)((float)bytesRead*100.0f/ui.size);
				if(previousPercent < percentDone) {
					publishProgress(percentDone);
				}
				// Cancel is checked after each chunk is written, so at most one more chunk lands
				// in the file.
				if (updater.cancelled) {
					break;
				}
			}
		} catch (IOException ex) {
			updater.log.error("error happened when downloading upgrade file: " + ui.url.toString(), ex);
			// A failed download returns null, which finishDownload reports as an error unless
			// cancelled.
			return file;
		} finally {
			StreamUtils.closeQuietly(in);
		}
		
		// A cancelled download returns null even if the stream had already ended.
		if (!updater.cancelled) {
			file = updater.context.getFileStreamPath(ui.getFileName());
		}
		return file;
	}

	protected long getDownloadedLength() {
		File file = updater.context.getFileStreamPath(updater.updateInfo.getFileName());
		return file.exists() ? file.length() : 0;
	}

	protected void writeChunk(byte[] buffer, int count, String fileName) throws IOException {
		// Reopens the file in append mode for each chunk; it is world-readable so the installer
		// started by installApk can read it through its file Uri.
		FileOutputStream fos = updater.context.openFileOutput(fileName, Context.MODE_WORLD_READABLE | Context.MODE_APPEND);
		try {
			fos.write(buffer, 0, count);
		} finally {
			StreamUtils.closeQuietly(fos);
		}
	}

	protected void finishDownload(File result) {
		if(result != null) {
			updater.showDownloadComplete();
			updater.installApk(result);
		} else if(!updater.cancelled) {
			updater.showDownloadError();
		}
		// Cleared on every outcome, so isDownloading turns false when the task ends.
		updater.downloading = false;
	}
	
	protected void reportProgress(Integer... values) {
		super.onProgressUpdate(values);
		updater.updateProgress(values[0]);
	}
	
	@Override
	protected File doInBackground(UpdateInfo... params) {
		return runDownload(params);
	}
	
	@Override
	protected void onPostExecute(File result) {
		finishDownload(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
}
