/*
 * Static helpers and shared caches for the match screens. decodeScaledBitmap shrinks a stream to
 * fit a box, and the two build methods assemble key=value query strings joined with &.
 * showSendResultToast turns a send result code into a toast at the top of the screen. Used as a
 * StreamHandler instance, handleStream decodes a downloaded image at half size and stores it in
 * the static bitmapList at the position indexMap records for its key, so both must be filled
 * before a download finishes. All state is static and shared by every caller.
 */
package com.cyvaza.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.location.LocationService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * shared state and helpers for the match screens
 *
 */
public class MatchHelper implements StreamHandler {

	static Logger logger = LoggerFactory.getLogger(MatchHelper.class);
	
	/**
	 * Holds one image per match item at the positions stored in indexMap. handleStream replaces
	 * entries with set, so the list must already hold a slot at every index it is given.
	 */
	protected static ArrayList bitmapList = new ArrayList<Bitmap>();
	protected static ArrayList listCache = new ArrayList<MatchItem>();
	/**
	 * Stays null until setCachedList assigns it.
	 */
	protected static ArrayList cachedList;

	/**
	 * This service and the location service below are fetched from AppServices once, when the
	 * class loads, and buildRequestParams reuses them.
	 */
	protected static UserStore currentUser = AppServices.getInstance()
			.getConfigManager();
	protected static LocationService locationService = AppServices
			.getInstance().getLocationHub();

	/**
	 * Maps a download key to its slot in bitmapList. handleStream unboxes the value it looks up
	 * here, so a key missing from this map makes it throw.
	 */
	protected static Map  indexMap = new HashMap<Object,Integer>();

	/**
	 * Decodes the stream and scales it by one factor so it fits inside w by h with its aspect
	 * ratio kept. It returns null when decoding fails.
	 */
	public static Bitmap decodeScaledBitmap(InputStream inputStream, int w, int h) {
		// scale the bitmap to fit w x h, keeping its aspect ratio
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		if (bitmap != null) {

			int bw = bitmap.getWidth();
			int bh = bitmap.getHeight();
			// The tighter dimension decides the size. For example, a 400x200 bitmap fitted into
			// 100x100 gives 4 > 2, so h becomes 200/400*100 = 50 and w stays 100. Both scale
			// factors are then 0.25.
			if (bw * 1.0f / (w * 1.0f) > bh * 1.0f / (h * 1.0f)) {
				h = (int) (bh / (bw * 1.0f) * (w * 1.0f));
			} else {
				w = (int) (bw / (bh * 1.0f) * (h * 1.0f));
			}

			// sx, sy of matrix are the key to scale the bitmap

			float sx = w / (float) bw;
			float sy = h / (float) bh;

			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			// With filtering on, the scaled pixels are smoothed, and the result replaces the
			// decoded bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
			if (bitmap != null && !bitmap.isRecycled()) {
			}
		}
		return bitmap;
	}

	/**
	 * Builds the query for a profile lookup of userId as seen by the current user. A null
	 * listExpected is replaced by the default list of info type codes below. userId must be
	 * non-null, since it is compared with equalsIgnoreCase.
	 */
	public static String buildUserInfoParams(int matchType, String userId,
			ArrayList listExpected) {
		// userInfoTypes
		if (listExpected == null) {
			listExpected = new ArrayList();
			listExpected.add(Integer.valueOf(4));
			listExpected.add(Integer.valueOf(3));
			listExpected.add(Integer.valueOf(2));
			listExpected.add(Integer.valueOf(105));
			listExpected.add(Integer.valueOf(5));
			listExpected.add(Integer.valueOf(6));
			listExpected.add(Integer.valueOf(112));
			listExpected.add(Integer.valueOf(104));
			listExpected.add(Integer.valueOf(100));
			listExpected.add(Integer.valueOf(101));
			listExpected.add(Integer.valueOf(114));
			listExpected.add(Integer.valueOf(1));
			listExpected.add(Integer.valueOf(231));
			listExpected.add(Integer.valueOf(111));
			listExpected.add(Integer.valueOf(117));
			listExpected.add(Integer.valueOf(114));
			listExpected.add(Integer.valueOf(116));
			listExpected.add(Integer.valueOf(121));
			listExpected.add(Integer.valueOf(122));
			listExpected.add(Integer.valueOf(127));
			listExpected.add(Integer.valueOf(128));
			listExpected.add(Integer.valueOf(129));
			listExpected.add(Integer.valueOf(130));
			listExpected.add(Integer.valueOf(131));
			listExpected.add(Integer.valueOf(132));
			listExpected.add(Integer.valueOf(133));
			listExpected.add(Integer.valueOf(134));
			listExpected.add(Integer.valueOf(135));
			listExpected.add(Integer.valueOf(136));
			listExpected.add(Integer.valueOf(137));
			listExpected.add(Integer.valueOf(206));
			listExpected.add(Integer.valueOf(221));
			listExpected.add(Integer.valueOf(158));
			listExpected.add(Integer.valueOf(124));
			listExpected.add(Integer.valueOf(148));
			listExpected.add(Integer.valueOf(149));
			listExpected.add(Integer.valueOf(147));
			listExpected.add(Integer.valueOf(123));
			listExpected.add(Integer.valueOf(146));
			listExpected.add(Integer.valueOf(113));
			listExpected.add(Integer.valueOf(181));
			listExpected.add(Integer.valueOf(184));
			listExpected.add(Integer.valueOf(74));
			listExpected.add(Integer.valueOf(179));
			listExpected.add(Integer.valueOf(180));
			listExpected.add(Integer.valueOf(160));
			listExpected.add(Integer.valueOf(152));
			listExpected.add(Integer.valueOf(150));
			listExpected.add(Integer.valueOf(151));
			listExpected.add(Integer.valueOf(162));
			listExpected.add(Integer.valueOf(161));
			listExpected.add(Integer.valueOf(155));
			listExpected.add(Integer.valueOf(182));
			listExpected.add(Integer.valueOf(102));
			listExpected.add(Integer.valueOf(103));
			listExpected.add(Integer.valueOf(185));
			listExpected.add(Integer.valueOf(186));
			listExpected.add(Integer.valueOf(145));
			listExpected.add(Integer.valueOf(187));
			listExpected.add(Integer.valueOf(156));
			listExpected.add(Integer.valueOf(153));
			listExpected.add(Integer.valueOf(163));
			listExpected.add(Integer.valueOf(119));
			listExpected.add(Integer.valueOf(154));
			listExpected.add(Integer.valueOf(171));
			listExpected.add(Integer.valueOf(120));
			listExpected.add(Integer.valueOf(175));
			listExpected.add(Integer.valueOf(176));
		}

		// When no user is stored, uid is sent empty.
		UserStore user = AppServices.getInstance().getConfigManager();
		String mUid = "";
		if (user != null && user.getCurrentUser() != null) {
			mUid = user.getCurrentUser().userId;
		}
		// With uid 7, q_uid 9 and matchType 3, the result reads
		// uid=7&q_uid=9&userinfotypes=[4,3,...]&ifself=0&src=3&clientid=...&popup=1.
		StringBuilder sbParams = new StringBuilder("");
		sbParams.append("uid=").append(mUid).append("&q_uid=").append(userId)
		.append("&userinfotypes=[");
		for (int i = 0; i < listExpected.size(); i++) {
			sbParams.append(listExpected.get(i)).append(",");
		}
		// Removes the trailing comma. The list must be non-empty, because with no items the
		// removed character would be the opening bracket.
		sbParams.deleteCharAt(sbParams.length() - 1);
		sbParams.append("]");
		// ifself and popup are always opposites: 1 and 0 when the queried user is the current one,
		// otherwise 0 and 1.
		sbParams.append("&ifself=");
		sbParams.append(userId.equalsIgnoreCase(mUid) ? 1 : 0);
		// src is sent only for a positive matchType.
		if (matchType > 0) {
			sbParams.append("&src=").append(matchType);
		}

		sbParams.append("&clientid=").append(
				AppServices.getInstance().getStringLookup().getValue("clientID"));
		sbParams.append("&popup=").append(userId.equalsIgnoreCase(mUid) ? 0 : 1);

		return sbParams.toString();
	}

	/**
	 * 构造网络参数
	 * 
	 * @param context
	 * @return
	 */
	public static StringBuffer buildRequestParams(Context context) {
		// uid takes precedence over deviceid, so the telephony device ID is used only when no user
		// is stored. offset=100 is sent in both cases.
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sbParams = new StringBuffer("");
		if (currentUser != null && currentUser.getCurrentUser() != null) {
			sbParams.append("uid=").append(currentUser.getCurrentUser().userId);
			sbParams.append("&offset=100");
		} else {
			sbParams.append("deviceid=").append(manager.getDeviceId());
			sbParams.append("&offset=100");
		}
		Location location = locationService.getLocation();
		double lat = 0;
		double lon = 0;
		// Location is sent only when both latitude and longitude are non-zero. Otherwise loc is
		// left out.
		if (location != null && location.getLatitude() != 0
				&& location.getLongitude() != 0) {
			lat = location.getLatitude();
			lon = location.getLongitude();
			// For longitude 2.5 and latitude 1.5, this appends &loc={"lng":2.5,"lat":1.5}.
			sbParams.append("&loc={\"lng\":").append(lon).append(",\"lat\":")
			.append(lat).append("}");
		}
		// The buffer is returned open, so callers may append more parameters to it.
		return sbParams;
	}

	public static ArrayList getBitmapList() {
		return bitmapList;
	}

	/**
	 * Shows a short toast anchored to the top of the screen, 100 pixels down.
	 */
	public static void showToast(Context context,int resId) {
		Toast toast = Toast.makeText(context,resId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP,0, 100);
		toast.show();
	}



	public static void setBitmapList(ArrayList bitmapList) {
		MatchHelper.bitmapList = bitmapList;
	}

	public static ArrayList getCachedList() {
		return cachedList;
	}

	/**
	 * Maps a send result code to a toast message. 1 reports success, several negative codes share
	 * one message, and any code not listed shows nothing.
	 */
	public static void showSendResultToast(Context context,int code) {
		switch (code) {
		case -116:
			showToast(context,R.string.toast_mail_send_receiver_in_dating);
			break;
		case -119:
			showToast(context,R.string.dialog_be_blocked_msg);
			break;
		case -120:
			showToast(context,R.string.toast_mail_send_receiver_blacklist_in_addresser);
			break;
		case -127:
			showToast(context,R.string.toast_mail_send_already_enough);
			break;
		case -122:
			showToast(context,R.string.toast_mail_send_same_sex);
			break;
		case -118:
			showToast(context,R.string.toast_mail_send_addresser_being_blacklist);
			break;
		case -130:
			showToast(context,R.string.toast_mail_send_receiver_success);
			break;
		case -121:
			showToast(context,R.string.toast_mail_send_quickly);
			break;
		case -124:
			showToast(context,R.string.toast_mail_send_chargeback_fail);
			break;
		case -128:
			showToast(context,R.string.toast_mail_send_not_match);
			break;
		case 1:
			showToast(context,R.string.match_sent_success);
			break;
		case -125:
		case -115:
		case -113:
		case -112:
			showToast(context,R.string.toast_mail_send_fail);
			break;
		case -129:
			showToast(context,R.string.toast_mail_send_addresser_not_online);
			break;
		case -123:
		case -111:
			showToast(context,R.string.toast_mail_send_addresser_receiver_same_id);
			break;
		case -100:
			showToast(context,R.string.toast_mail_send_params_error);
			break;
		case -117:
			showToast(context,R.string.toast_mail_send_addresser_success);
			break;
		default:
			break;
		}
	}

	public static void setCachedList(ArrayList cachedList) {
		MatchHelper.cachedList = cachedList;
	}

	@Override
	public void handleStream(Object matchItemUrl, InputStream inputStream) {
		// An inSampleSize of 2 decodes at half the width and half the height, which is a quarter
		// of the pixels.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 2;  
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream,null,op);
		// Stores the bitmap at the slot indexMap gives for this key, replacing whatever was there.
		// A failed decode stores null.
		bitmapList.set(((Integer)indexMap.get(matchItemUrl)), bitmap);
	}
}
