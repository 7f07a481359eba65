package com.cyvaza.service.data;

import android.os.Environment;

public class StorageUtils {

	/** Whether the SD card is mounted and writable. */
	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
