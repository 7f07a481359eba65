package com.cyvaza.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyvaza.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;

/**
 * Static helpers for streams, screen metrics, bitmaps, device data and the texts the lists show.
 */
public class StreamUtils {

	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads the stream to its end. The stream is left open.
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A copy with its corners rounded by radius pixels; outside the corners is transparent.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, float radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The centre width x height part, or less where the bitmap is smaller.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
		int w = Math.min(width, bitmap.getWidth());
		int h = Math.min(height, bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2,
				(bitmap.getHeight() - h) / 2, w, h);
	}

	/**
	 * Decodes the file sampled down by powers of two until it fits maxWidth x maxHeight. Null when
	 * the file cannot be decoded.
	 */
	public static Bitmap decodeScaledFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * dis is the server's distance in kilometres: below 1 km it is shown in metres, otherwise in
	 * kilometres with one decimal. No distance gives an empty text.
	 */
	public static String formatDistance(String dis, Context context) {
		if (dis == null || dis.trim().length() == 0) {
			return "";
		}
		double km;
		try {
			km = Double.parseDouble(dis.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		if (km < 1) {
			return context.getString(R.string.distance_meters, (int) Math.round(km * 1000));
		}
		return context.getString(R.string.distance_kilometers, km);
	}

	/**
	 * The IMEI, or the ANDROID_ID where the phone gives none.
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static Dialog createDialog(Context context, int titleId, int messageId) {
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * Whether a SIM is ready to send an SMS.
	 */
	public static boolean isAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * App accounts have numeric ids; a sender id with anything else in it comes from the web.
	 */
	public static boolean isWebUid(String uid) {
		return uid != null && !uid.matches("\\d+");
	}

	/**
	 * Age in whole years for a birth year and month (1-12).
	 */
	public static int calculateAge(int birthYear, int birthMonth) {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthYear;
		if (now.get(Calendar.MONTH) + 1 < birthMonth) {
			age--;
		}
		return age;
	}

	/**
	 * The asset's text as a JSON object; an asset that is missing or no JSON gives an empty one.
	 */
	public static JSONObject loadJsonAsset(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return new JSONObject(new String(readBytes(in), "UTF-8"));
		} catch (IOException e) {
			return new JSONObject();
		} catch (JSONException e) {
			return new JSONObject();
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * The last segment of the URL's path.
	 */
	public static String getFileName(URL url) {
		String path = url.getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
