package com.cyvaza.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 简化相片截取
 * 
 * 
 */
public class PhotoCaptureHelper {

	protected Activity activity;
	protected File captureFile;
	protected Handler handler;
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * <b>方法功能：</b> 处理相片截取的结果<br/>
	 * <b>@param requestCode 请求码
	 * <b>@param resultCode 结果码
	 * <b>@param data 从相片截取环境返回的数据
	 * <b>@return File
	 */
	public File handleCaptureResult(int requestCode, int resultCode, Intent data) {
		File result = null;
				// Any result other than RESULT_CANCELED is accepted. A cancelled or unknown
				// request returns null.
				if (resultCode != Activity.RESULT_CANCELED) {
					// 123 is the camera request from capturePhoto. The result is whatever
					// captureFile that method last stored on this instance.
					if(requestCode==123) {
						result = captureFile;
					}
					else if(requestCode==456){
						
						// 456 is the gallery pick from pickImage. The picked content is copied
						// over the same temp.jpg the camera uses.
						copyUriToFile(data.getData());
						
						result = new File(Environment.getExternalStorageDirectory() + "/cyvaza",
								"temp.jpg");
						if (!result.exists()) {
							result = null;
						}
					}
		}
		return result;
	}

	/**
	 * <b>方法功能：</b> 使用android内置的相片截取功能<br/>
	 */
	public void capturePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Fixed path cyvaza/temp.jpg on external storage. Each capture or pick overwrites the
		// previous photo.
		captureFile=new File(
				Environment.getExternalStorageDirectory()
						+ "/cyvaza", "temp.jpg");
		captureFile.getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
				.fromFile(captureFile));
		// 123 must match the camera branch in handleCaptureResult.
		activity.startActivityForResult(intent, 123);
	}


	/**
	 * <b>方法功能：</b> 设置PhotoCaptureHelper的Activity环境<br/>
	 * <b>@param activity 要设置的环境
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	
	/**
	 * <b>方法功能：</b> 将Uri指向的内容复制到临时相片文件<br/>
	 * <b>@param uri 源内容
	 */
	public void copyUriToFile(Uri uri)
	{
		File imageFile=new File(
				Environment.getExternalStorageDirectory()
						+ "/cyvaza", "temp.jpg");
		imageFile.getParentFile().mkdirs();
		InputStream is =null;
		FileOutputStream os=null;
		boolean copied=false;
		try
		{
			// Copies in 1024-byte chunks. Errors are printed, the temp file is removed, and
			// the method returns normally.
			is=activity.getContentResolver().openInputStream(uri);
			os=new FileOutputStream(imageFile);
			byte buffer[]=new byte[1024];
			int read;
			while((read=is.read(buffer))!=-1)
			{
				os.write(buffer, 0, read);
			}
			copied=true;
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// Closed in finally, so neither stream stays open after a failed copy.
			StreamUtils.closeQuietly(is);
			StreamUtils.closeQuietly(os);
			if (!copied) {
				imageFile.delete();
			}
		}
		
	}

	/**
	 * <b>方法功能：</b> 设置PhotoCaptureHelper的Handler<br/>
	 * <b>@param handler 要设置的Handler
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void pickImage()
	{
	      Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
	      getAlbum.setDataAndType(
	          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	      // 456 must match the gallery branch in handleCaptureResult.
	      activity.startActivityForResult(getAlbum, 456);
	}
}
