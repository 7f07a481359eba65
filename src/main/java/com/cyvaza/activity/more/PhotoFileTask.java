/*
 * Background task that processes a chosen photo off the UI thread and then hands it to the
 * activity's crop step. onPreExecute shows a progress dialog, doInBackground calls resizeAndSave
 * on the first file, and onPostExecute dismisses the dialog and crops the same file through a file
 * Uri. The progressDialog field links the first step to the last, so the task must run through
 * execute for it to be set.
 */
package com.cyvaza.activity.more;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyvaza.R;

import java.io.File;

/**
 * 后台处理相片，写出到文件系统并启动裁切功能
 * 
 * 
 */
public class PhotoFileTask extends AsyncTask {

	final MyProfilePhotoActivity activity;
	/**
	 * 进度条
	 */
	ProgressDialog progressDialog;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	protected PhotoFileTask(MyProfilePhotoActivity activity) {
		this.activity = activity;
	}

	/**
	 * 在后台执行的方法
	 * 
	 * @param params
	 *            要处理的相片文件
	 * @return File
	 */
	protected File processPhoto(File... params) {
		// Only params[0] is used; any further files are ignored, and the same File object is
		// returned for cropping.
		activity.resizeAndSave(params[0]);
		return params[0];
	}

	/**
	 * <b>方法功能：</b> 关闭进度条并裁切处理后的相片<br/>
	 * <b>@param photoFile
	 */
	protected void onPhotoSaved(File photoFile) {
		// Set in onPreExecute, which always runs before this on the UI thread.
		progressDialog.dismiss();
		Uri imageUri = Uri.fromFile(photoFile);
		activity.cropImage(imageUri);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return processPhoto((File[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPhotoSaved((File) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(activity.context, "", activity
				.getString(R.string.dialog_data_reading));
	}

}
