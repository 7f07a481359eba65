/*
 * A user settings screen that shows the current user's avatar, nickname, display id and
 * subscribed-service icons, and lets the user replace the avatar by camera or gallery followed by
 * a crop, check for upgrades, open sub-screens or log out. Each network call goes through
 * requestManager.parseText, which returns a handle kept in a field. onResponse matches the
 * returned token against those handles and forwards the result as a numbered message to uiHandler
 * or upgradeHandler. Dialogs are built on demand by numeric id in onCreateDialog. The
 * connection-error listener is registered in onResume and removed in onStop.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.MainTab;
import com.cyvaza.activity.SettingActivity;
import com.cyvaza.activity.SubmitLocationAndNearByService;
import com.cyvaza.activity.home.HomeActivity;
import com.cyvaza.activity.smspay.CheckSMSService;
import com.cyvaza.activity.smspay.SmsReceiverHolder;
import com.cyvaza.activity.unionpay.UnionPayActivity;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.StorageUtils;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.location.ResetLocationService;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.util.Md5Util;
import com.cyvaza.util.StreamUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class More extends Activity implements OnClickListener, EventListener,
		ResponseListener {
	/**
	 * Assigned to this activity in onCreate; Toasts, dialog builders, service intents and
	 * buildUpgradeToken read it, so it is null before onCreate runs.
	 */
	protected Context context;
	/**
	 * Handle for the user-info query made in requestUserInfo; onResponse compares incoming tokens
	 * against it with equals.
	 */
	private Object infoRequest;
	protected Bitmap defaultPortrait;
	/**
	 * One fifth of the screen size plus one, set in onCreate.
	 */
	protected int thumbWidth, thumbHeight;
	protected ImageView headerView;
	protected Object avatarRequest;
	protected Object pendingRequest;
	protected Object textRequest;
	/**
	 * Holds either the avatar decoded from the download reply or the cropped, scaled avatar that
	 * dialog 4 asks the user to upload.
	 */
	protected Bitmap avatarBitmap;
	/**
	 * The ids 100 to 103 are handled by onCreateDialog alongside the literal ids 2 to 5 used
	 * elsewhere, so the two ranges must not overlap.
	 */
	protected final int updateDialogId = 100;
	protected final int forceUpgradeDialogId = 101;
	protected final int downloadDialogId = 102;
	protected final int checkingDialogId = 103;
	/**
	 * Parsed upgrade-check reply; startUpgradeDownload reads its url, publishType, ver and size
	 * keys.
	 */
	protected JSONObject upgradeInfo;
	protected boolean upgradeAvailable = false;
	/**
	 * Records statusHintView's visibility just before onActivityResult hides it for a cropped
	 * photo.
	 */
	protected int statusVisibility = View.GONE;
	/**
	 * Set to true at the start of onDestroy.
	 */
	protected boolean destroyed;

	protected View serviceView, buyStampView, unionPayView, myPhotoView,
			updateProfileView, mateSelectionView, locationSettingsView,
			checkUpgradeView, logoutView, imageQualityView,
			socketSettingsView, luckSettingsView;
	protected TextView statusHintView, progressMessage;
	protected View progressBar;

	protected int mode;
	private Object upgradeRequest;
	/**
	 * Receives message 1, 2 or 3 from handleUpgradeResponse.
	 */
	protected Handler upgradeHandler;
	/**
	 * Receives 0 on a connection error, 1 when the avatar is decoded, 6 with user-info text and 4
	 * with upload-reply text.
	 */
	protected Handler uiHandler;
	protected UserInfo user;
	/**
	 * Field initializers run before the constructor body, so session, requestManager and
	 * clientConfig are already set when the constructor reads them.
	 */
	protected UserStore session = AppServices.getInstance().getConfigManager();
	protected ResultHandler requestManager = AppServices.getInstance()
			.getMessageRouter();
	protected EventBus eventBus;
	protected Logger logger = LoggerFactory.getLogger(More.class);
	protected PhotoCaptureHelper photoPicker = new PhotoCaptureHelper();
	protected StringLookup clientConfig = AppServices.getInstance()
			.getStringLookup();
	protected OnClickListener clickListener;

	/**
	 * user is captured once here, while most other methods read session.getCurrentUser() again on
	 * each call.
	 */
	public More() {
		mode = 0;
		upgradeHandler = new MoreMessageHandler(this);
		uiHandler = new AvatarUploadHandler(this);
		user = session.getCurrentUser();
		eventBus = AppServices.getInstance().getEventBus();
		clickListener = new RecommendClickListener(this);
	}

	/**
	 * Always asks showHomeTab to restore the user; only the preference flag is passed through.
	 */
	protected void navigateHome(boolean clearPref) {
		showHomeTab(true, clearPref);
	}

	/**
	 * The date is stored even when the user already has an avatar, so dialog 2 appears at most
	 * once per calendar day and only while haveAvatar is 0.
	 */
	protected void checkDailyPrompt() {
		Calendar calendar = Calendar.getInstance();
		String date = new SimpleDateFormat("yyyy-MM-dd")
				.format(calendar.getTime());
		// 没有头像且今天还没弹过时，弹出提示对话框
		if (session.getCurrentUser().haveAvatar == 0) {
			if (session.getCurrentUser().checkAvatarLastDate == null
					|| !session.getCurrentUser().checkAvatarLastDate
							.equals(date)) {
				showDialog(2);
			}
		}
		// 记录一个时间，最后查看的提示
		session.getCurrentUser().checkAvatarLastDate = date;
		session.setCurrentUser(session.getCurrentUser());
	}

	/**
	 * The minimum is 110 by 135, and the scale target of 220 by 270 is exactly twice that; a 100
	 * by 200 bitmap fails because its width is below 110.
	 */
	public void applyAvatar(Bitmap avatar) {
		if (avatar == null) {
			Toast.makeText(this, R.string.photo_pick_failed,
					Toast.LENGTH_LONG).show();
		} else if (isBigEnough(avatar)) {
			// Scaling to the crop's output size keeps the header image the same size whatever the
			// source bitmap was.
			avatar = StreamUtils.scaleBitmap(avatar, 220, 270);
			avatar = StreamUtils.roundCorners(avatar, 5);
			headerView.setImageBitmap(avatar);
			avatarBitmap = avatar;
			showDialog(4);
		} else {
			Toast.makeText(context, R.string.error_img_too_small,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The 110:135 aspect ratio matches isBigEnough's minimum and the 220 by 270 output matches
	 * applyAvatar's scale target. With return-data set, the cropped bitmap comes back in the
	 * result extras under "data", which onActivityResult reads for request code 3.
	 */
	protected void cropImage(Uri imageUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 110);
		intent.putExtra("aspectY", 135);
		intent.putExtra("outputX", 220);
		intent.putExtra("outputY", 270);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Does nothing for a null file or an EXIF rotation of 0. Otherwise it decodes at half size,
	 * rotates, and writes the result back over the same file so that the later crop sees an
	 * upright image.
	 */
	protected void rotateAndSaveImage(File cameraFile) {
		if (cameraFile != null) {
			int degree = readExifRotation(cameraFile.toString());

			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(degree);
				// 按一半尺寸解码
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 3264 by 2448 photo decodes as
				// 1632 by 1224 with a quarter of the pixels.
				opt.inSampleSize = 2;
				Bitmap tempImage = BitmapFactory.decodeFile(
						cameraFile.getAbsolutePath(), opt);
				// Passing the rotation matrix with filtering on returns a rotated copy; for 90 or
				// 270 degrees the width and height swap.
				Bitmap newImage = Bitmap.createBitmap(tempImage, 0, 0,
						tempImage.getWidth(), tempImage.getHeight(), matrix,
						true);

				// 将旋转好的图片写回原文件
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(cameraFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				CompressFormat format = null;
				// getFileExtension already lower-cases the suffix and returns an empty string when
				// there is none, so an extension-less file takes the final branch.
				String suffix = getFileExtension(cameraFile);
				if (suffix.equalsIgnoreCase("JPEG")
						|| suffix.equalsIgnoreCase("JPG")) {
					format = Bitmap.CompressFormat.JPEG;
				} else if (suffix.equalsIgnoreCase("bmp")) {
					format = Bitmap.CompressFormat.PNG;
				} else {
					StreamUtils.closeQuietly(outputStream);
					return;
				}
				newImage.compress(format, 100, outputStream);
				StreamUtils.closeQuietly(outputStream);
			}
		}
	}

	/**
	 * Tokens are matched with equals against the stored request handles, and unknown tokens are
	 * ignored. Each matched branch passes its token to setResult before reading the stream.
	 * Messages sent: 1 avatar decoded, 6 user-info text, 4 avatar-upload reply text.
	 */
	@Override
	public void onResponse(Object token, InputStream stream) throws IOException {
		if (token.equals(avatarRequest)) {
			requestManager.setResult(token);
			// The decoded bitmap is stored before message 1 is sent, so the handler finds it in
			// avatarBitmap.
			avatarBitmap = BitmapFactory.decodeStream(stream);
			uiHandler.sendEmptyMessage(1);
		} else if (token.equals(infoRequest)) {
			requestManager.setResult(token);
			byte[] data = StreamUtils.readBytes(stream);
			// The body is decoded explicitly as UTF-8 before it is passed on as message 6.
			String result = new String(data, "utf-8");
			Message msg = new Message();
			msg.what = 6;
			msg.obj = result;
			uiHandler.sendMessage(msg);
		} else if (token.equals(upgradeRequest)) {
			requestManager.setResult(token);
			byte[] data = StreamUtils.readBytes(stream);
			String result = new String(data, "utf-8");
			try {
				upgradeInfo = new JSONObject(result);
				// handleUpgradeResponse also posts its own message to upgradeHandler; the boolean
				// it returns is kept in the upgradeAvailable field.
				upgradeAvailable = handleUpgradeResponse(upgradeInfo);
			} catch (JSONException e) {
				logger.error("error on use upgrade check response:" + result, e);
			}
		} else if (token.equals(textRequest)) {
			requestManager.setResult(token);
			StringBuilder builder = new StringBuilder();
			// The reader uses the platform default charset, and lines are joined without
			// separators, so any line breaks in the reply are dropped.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream));
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			logger.info(builder.toString());
			Message msg = new Message();
			msg.what = 4;
			msg.obj = builder.toString();
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	public void onEvent(Object source, String event) {
		// Only the connection-error event is acted on; it reaches here only between onResume and
		// onStop.
		if (event.equals("com.cyvaza.http.ConnectionError")) {
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Acts only when retcode is 1; any other code is ignored. A missing retcode, userinfo or field
	 * key throws JSONException to the caller. On success it stores the avatar URL and requests the
	 * image, and the reply arrives in onResponse under avatarRequest.
	 */
	protected void loadUserInfo(String result) throws JSONException {
		JSONObject resultObj = new JSONObject(result);
		if (resultObj.getInt("retcode") == 1) {

			String avatarUrl = resultObj.getJSONObject("userinfo").getString(
					String.valueOf(221));
			session.getCurrentUser().avatarUrl = avatarUrl;
			// Appending the current millisecond count makes each request URL distinct, for example
			// "...jpg?1700000000000".
			String[] parameters = new String[] {
					session.getCurrentUser().avatarUrl + "?"
							+ Calendar.getInstance().getTimeInMillis(), null };
			avatarRequest = requestManager.parseText(this, parameters,
					"REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
		}

	}

	/**
	 * Requires the parent activity to be MainTab, otherwise the cast throws ClassCastException.
	 * The session is cleared and the tabs reset before page 0 is selected and the home tab shown.
	 */
	public void showHomeTab(boolean restoreUser, boolean clearPreference) {
		MainTab mainTab = (MainTab) getParent();
		mainTab.clearSession(restoreUser, clearPreference);
		mainTab.resetTabState();
		mainTab.currentPage = 0;
		Intent intent = new Intent(this, HomeActivity.class);
		mainTab.showTabActivity("home", intent);
	}

	/**
	 * Maps retcode 1 to message 1, 2 to message 2 and 0 to message 3; only retcode 2 returns true.
	 * Any other code sends nothing and returns false. A missing retcode is logged and also returns
	 * false.
	 */
	protected boolean handleUpgradeResponse(JSONObject data) {
		boolean upgradeAvailable = false;
		Message msg = null;
		try {
			int code = data.getInt("retcode");
			switch (code) {
			case 1:
				msg = upgradeHandler.obtainMessage(1);
				break;
			case 2:
				msg = upgradeHandler.obtainMessage(2);
				upgradeAvailable = true;
				break;
			case 0:
				msg = upgradeHandler.obtainMessage(3);
				break;
			default:
				break;
			}
			if (msg != null) {
				upgradeHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			logger.error("error on use upgrade check response:"
					+ data.toString(), e);
		}
		return upgradeAvailable;
	}

	/**
	 * "photo.JPG" gives "jpg" and "a.b.png" gives "png"; ".hidden" (dot at index 0), "name."
	 * (trailing dot) and "name" (no dot) all give "".
	 */
	public String getFileExtension(File file) {
		String ext = null;
		String s = file.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext == null ? "" : ext;
	}

	/**
	 * Shows the progress bar and queries the user's own profile, using the same id for uid and
	 * q_uid. The reply comes back through onResponse as message 6.
	 */
	public void requestUserInfo() {
		progressBar.setVisibility(View.VISIBLE);
		progressMessage.setText(R.string.dialog_data_reading);

		StringBuffer buffer = new StringBuffer();
		buffer.append("uid=").append(user.userId).append("&q_uid=")
				.append(user.userId)
				.append("&userinfotypes=[221]&ifself=0")
				.append("&clientid=").append(clientConfig.getValue("clientID"));
		String[] parameters = { "/uic/infoquery.php?", buffer.toString() };
		infoRequest = requestManager.parseText(this, parameters,
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * The four shown product ids (33, 38, 40, 2) start as off. Ids listed in "service" switch them
	 * on; other ids are stored but never drawn. No list, an empty array, a first element of "", or
	 * unparsable JSON leave all four off. Because the four keys are always present, the unboxing
	 * in services.get never sees null.
	 */
	protected void buildServiceIcons(String serviceString) {
		int count = 0;
		LinearLayout iconContainer = (LinearLayout) findViewById(R.id.service_container);

		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		HashMap<Integer, Boolean> services = new HashMap<Integer, Boolean>();
		services.put(33, false);
		services.put(40, false);
		services.put(38, false);
		services.put(2, false);
		// generate selected icons:
		try {
			JSONObject serviceObj = new JSONObject(serviceString == null ? "{}" : serviceString);
			JSONArray products = serviceObj.getJSONArray("service");
			int size = products.length();
			if (products == null || size == 0) {
			} else if (products.getString(0).equalsIgnoreCase("")) {
			} else {
				for (int i = 0; i < products.length(); i++) {
					int pid = products.getInt(i);
					services.put(pid, true);
				}
			}
		} catch (JSONException e) {
			// unparsable data: all services stay off
		}
		// Each item's count and total fields hold the drawable ids of its on and off icons, chosen
		// below by pinned.
		SortableItem[] items = new SortableItem[4];
		SortableItem chatItem = new SortableItem(this);
		chatItem.position = 33;
		chatItem.pinned = services.get(chatItem.position);
		chatItem.count = R.drawable.icon_chat_monthly_on;
		chatItem.total = R.drawable.icon_chat_monthly_off;
		items[0] = chatItem;
		SortableItem readItem = new SortableItem(this);
		readItem.position = 38;
		readItem.pinned = services.get(readItem.position);
		readItem.count = R.drawable.icon_read_monthly_on;
		readItem.total = R.drawable.icon_read_monthly_off;
		items[1] = readItem;
		SortableItem diamondItem = new SortableItem(this);
		diamondItem.position = 40;
		diamondItem.pinned = services.get(diamondItem.position);
		diamondItem.count = R.drawable.icon_daimond_on;
		diamondItem.total = R.drawable.icon_daimond_off;
		items[2] = diamondItem;
		SortableItem vipItem = new SortableItem(this);
		vipItem.position = 2;
		vipItem.pinned = services.get(vipItem.position);
		vipItem.count = R.drawable.icon_vip_on;
		vipItem.total = R.drawable.icon_vip_off;
		items[3] = vipItem;

		// The order comes from SortableItem's own comparison, so after sorting, index i no longer
		// matches the setup order above.
		Arrays.sort(items);

		for (int i = 0; i < items.length; i++) {
			ImageView iconView = new ImageView(this);
			iconView.setPadding(4, 4, 4, 4);
			if (items[i].pinned) {
				// Counts the icons drawn in their on state, which decides whether the hint below
				// is added.
				count++;
				iconView.setImageResource(items[i].count);
			} else {
				iconView.setImageResource(items[i].total);
			}

			iconContainer.addView(iconView, i, params);
		}

		// The hint is added only when at least one of the four services is off, and index
		// items.length places it after the four icons.
		if (count != items.length) {
			TextView messageView = new TextView(this);
			messageView.setText(R.string.turn_on_sign);
			messageView.setTextColor(getResources().getColor(R.color.text_blue));
			messageView.setGravity(Gravity.CENTER_VERTICAL);
			messageView.setPadding(4, 4, 4, 4);
			messageView.setOnClickListener(new ServiceCenterClickListener(this));
			iconContainer.addView(messageView, items.length, params);
		}
	}

	/**
	 * Both bounds are inclusive, so a bitmap of exactly 110 by 135 passes.
	 */
	protected boolean isBigEnough(Bitmap avatar) {
		return avatar.getWidth() >= 110 && avatar.getHeight() >= 135;
	}

	/**
	 * Reads all values from the upgradeInfo field, so onResponse must have parsed an upgrade reply
	 * first. It returns true once checkUpdate returns without a JSON error; a missing key is
	 * logged and gives false.
	 */
	protected boolean startUpgradeDownload(JSONObject data) {
		boolean ready = false;
		try {
			AppServices
					.getInstance()
					.getCacheStore()
					.checkUpdate(upgradeInfo.getString("url"),
							upgradeInfo.getString("publishType"),
							upgradeInfo.getString("ver"),
							upgradeInfo.getLong("size"));
			ready = true;
		} catch (JSONException e) {
			logger.error("error while parse upgrade reply: "
					+ upgradeInfo.toString(), e);

		}
		return ready;
	}

	/**
	 * Only the three rotate orientations give a nonzero angle. A missing tag, the normal or
	 * flipped orientations, and an IOException while reading all give 0.
	 */
	protected int readExifRotation(String filepath) {
		int rotation = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(filepath);
			String orientation = exifInterface
					.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing orientation attribute is treated as 0, which falls to the default case.
			switch (orientation == null ? 0 : Integer.parseInt(orientation)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;

			default:
				break;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * The reply arrives in onResponse under upgradeRequest and is handled by
	 * handleUpgradeResponse; onClick shows the checking dialog right after this call.
	 */
	protected void checkUpgrade() {
		String appVersion = StreamUtils.getVersionName(this);
		String deviceId = StreamUtils.getDeviceId(this);
		String channelId = AppServices.getInstance().getStringLookup()
				.getValue("channelID");
		String clientId = AppServices.getInstance().getStringLookup()
				.getValue("clientID");
		String token = buildUpgradeToken();

		String[] parameters = new String[] {
				"mobile/get_version.php?",
				"version=" + appVersion + "&deviceid=" + deviceId
						+ "&channelid=" + channelId + "&clientid=" + clientId
						+ "&token=" + token };
		upgradeRequest = requestManager.parseText(this, parameters,
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * An MD5 of the device id, a fixed string and the channel id. It reads the context field, so
	 * it needs onCreate to have run.
	 */
	protected String buildUpgradeToken() {
		String channelId = AppServices.getInstance().getStringLookup()
				.getValue("channelID");
		return Md5Util.md5(StreamUtils.getDeviceId(context)
				+ "TOKEN_SALT_PLACEHOLDER" + channelId);
	}

	public void exitApp() {
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The SMS receiver, the SMS check service and the location-report service are stopped only
	 * while a current user exists; ResetLocationService and the app services are stopped in every
	 * case.
	 */
	public void logoutAndClear() {
		if (session.getCurrentUser() != null) {

			/* 停止短信监控 */
			getApplicationContext().unregisterReceiver(
					SmsReceiverHolder.getInstance().getReceiver());

			stopService(new Intent(context, CheckSMSService.class));
			/* 停止位置上报服务 */
			stopService(new Intent(context, SubmitLocationAndNearByService.class));
		}

		stopService(new Intent(context, ResetLocationService.class));
		AppServices.getInstance().stopServices(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Every result is offered to photoPicker first; a non-null file means a camera capture,
		// which is rotated upright before it goes to the crop.
		File cameraImage = photoPicker.handleCaptureResult(requestCode,
				resultCode, result);
		if (cameraImage != null) {
			rotateAndSaveImage(cameraImage);
			cropImage(Uri.fromFile(cameraImage));
		}

		// Request code 3 is the crop started by cropImage; its bitmap is in the "data" extra
		// because return-data was set.
		if (requestCode == 3 && result != null) {
			Bundle extras = result.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				if (photo != null) {
					photo.compress(CompressFormat.JPEG, 75, output);
				}
				// The hint's visibility is saved before it is hidden, and a null photo still
				// reaches applyAvatar, which shows the pick-failed toast.
				statusVisibility = statusHintView.getVisibility();
				statusHintView.setVisibility(View.GONE);
				applyAvatar(photo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:
			showDialog(3);
			break;
		case R.id.location_settings:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.socket_settings:
			startActivity(new Intent(this, SocketSetting.class));
			break;
		case R.id.lucking_settings:
			startActivity(new Intent(this, LuckSettingsActivity.class));
			break;
		case R.id.update_myprofile:
			startActivity(new Intent(this, MyProfileUpdateActivity.class));
			break;
		case R.id.mate_selection:
			startActivity(new Intent(this, MyMateSelectionActivity.class));
			break;
		case R.id.check_upgrade:
			checkUpgrade();
			showDialog(checkingDialogId);
			break;
		case R.id.service:
			startActivity(new Intent(this, ServiceCenter.class));
			break;
		case R.id.my_photo:
			startActivity(new Intent(this, MyProfilePhotoActivity.class));
			break;
		case R.id.image_quality:
			// Removing the cached dialog first makes onCreateDialog build it again, so the
			// preselected choice matches the current imageQuality.
			removeDialog(5);
			showDialog(5);
			break;
		case R.id.unionpay:
			startActivity(new Intent(this, UnionPayActivity.class));
			break;
		case R.id.buy_stamp:
			Intent intent = new Intent(
					"com.cyvaza.ACTION_CYVAZA_WEB_REQUEST");
			intent.addFlags(0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Both photo sources need the SD card; without it the toast is shown and the event is
		// still reported as handled.
		if (!StorageUtils.isSdCardMounted()) {
			Toast.makeText(
					context,
					R.string.alert_no_sdcard, Toast.LENGTH_SHORT).show();
			return true;
		}

		// Item ids 0 and 1 match the ids given in onCreateContextMenu.
		switch (item.getItemId()) {
		case 0:
			photoPicker.capturePhoto();
			break;
		case 1:
			photoPicker.pickImage();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		statusHintView = (TextView) findViewById(R.id.more_header_status_hint);
		progressBar = findViewById(R.id.progressbar);
		progressMessage = (TextView) findViewById(R.id.progress_msg);
		progressBar.setVisibility(View.VISIBLE);
		context = this;

		/* 获取头像缩放比例 */
		defaultPortrait = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.default_portrait);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int desityWidth = metrics.widthPixels;
		int desityHeight = metrics.heightPixels;
		// For a 720 by 1280 screen this gives 145 by 257.
		thumbWidth = (desityWidth / 5) + 1;
		thumbHeight = (desityHeight / 5) + 1;

		/* 绑定相关视图组件 */
		headerView = (ImageView) findViewById(R.id.header);
		// Registering the header for a context menu lets onCreateContextMenu offer the camera and
		// gallery choices for it.
		registerForContextMenu(headerView);
		headerView.setOnClickListener(new ContextMenuClickListener(this));
		myPhotoView = findViewById(R.id.my_photo);
		TextView nickname = (TextView) findViewById(R.id.nickname);
		nickname.setText(session.getCurrentUser().nickname);

		TextView uid = (TextView) findViewById(R.id.uid);
		String idpart = "";
		// The shown id is the numeric user id plus 1000000, so "42" becomes 1000042; a non-numeric
		// userId throws NumberFormatException.
		int idNumber = Integer.parseInt(session.getCurrentUser().userId)
				+ 1000000;
		idpart += idNumber;

		// The number is appended to the label text already set in the layout.
		uid.setText(uid.getText().toString() + idpart);

		serviceView = findViewById(R.id.service);
		unionPayView = findViewById(R.id.unionpay);
		buyStampView = findViewById(R.id.buy_stamp);
		updateProfileView = findViewById(R.id.update_myprofile);
		mateSelectionView = findViewById(R.id.mate_selection);
		imageQualityView = findViewById(R.id.image_quality);
		locationSettingsView = findViewById(R.id.location_settings);
		socketSettingsView = findViewById(R.id.socket_settings);
		luckSettingsView = findViewById(R.id.lucking_settings);
		checkUpgradeView = findViewById(R.id.check_upgrade);
		logoutView = findViewById(R.id.logout);

		serviceView.setOnClickListener(this);
		buyStampView.setOnClickListener(this);
		unionPayView.setOnClickListener(this);
		myPhotoView.setOnClickListener(this);
		updateProfileView.setOnClickListener(this);
		mateSelectionView.setOnClickListener(this);
		imageQualityView.setOnClickListener(this);
		locationSettingsView.setOnClickListener(this);
		luckSettingsView.setOnClickListener(this);
		checkUpgradeView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		socketSettingsView.setOnClickListener(this);
		findViewById(R.id.btn_recommend_by_email).setOnClickListener(clickListener);
		findViewById(R.id.btn_recommend_by_sms).setOnClickListener(clickListener);

		// photoPicker needs the activity and handler before capturePhoto or pickImage can be used
		// from the context menu.
		photoPicker.setActivity(this);
		photoPicker.setHandler(uiHandler);
		/* 下载头像，URL后加时间戳 */
		String[] parameters = new String[] {
				session.getCurrentUser().avatarUrl + "?"
						+ Calendar.getInstance().getTimeInMillis(), null };
		avatarRequest = requestManager.parseText(this, parameters,
				"REQUEST_TYPE_DIRECT", "SERVER_TYPE_NORMAL");
		// May show dialog 2, so it runs after the views and click listeners are set up.
		checkDailyPrompt();

		String serviceString = session.getCurrentUser().serviceType;
		buildServiceIcons(serviceString);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.choose_photo_source);
		// The item ids 0 and 1 are the ones onContextItemSelected switches on.
		menu.add(0, 0, 0, R.string.upload_photo_from_camera).setIcon(R.drawable.icon_camera);
		menu.add(0, 1, 0, R.string.upload_photo_from_gallery).setIcon(R.drawable.icon_local_pic);
	}

	/**
	 * Each dialog is built the first time its id is shown and reused afterwards unless
	 * removeDialog clears it. Id 2 prompts for an avatar, 3 confirms logout, 4 confirms the
	 * upload, 5 picks image quality, and 100 to 103 cover the upgrade flow.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.photo_dialog_title);
			builder.setMessage(R.string.photo_dialog_msg);
			builder.setPositiveButton(R.string.avatar_upload,
					new MoreContextMenuListener(this));
			builder.setNegativeButton(R.string.cancel, new NoOpDialogListener(
					this));
			dialog = builder.create();
			break;
		case 3:
			// The checkbox is passed to the logout listener so that its checked state can be read
			// when logout is confirmed.
			View confirmView = new CheckBox(context);
			((CheckBox) confirmView)
					.setText(R.string.exit_save_info_option);
			((CheckBox) confirmView).setTextColor(getResources().getColor(
					android.R.color.white));
			AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
			builder2.setTitle(R.string.exit_confirm);
			builder2.setView(confirmView);
			builder2.setPositiveButton(R.string.logout,
					new ReadDataDialogListener(this,
							((CheckBox) confirmView)));
			builder2.setNegativeButton(R.string.cancel,
					new MoreNoOpDialogListener(this));
			dialog = builder2.create();
			break;
		case 4:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
			builder3.setTitle(R.string.avatar_upload);
			builder3.setPositiveButton(R.string.upload,
					new UploadAvatarDialogListener(this));
			builder3.setNegativeButton(R.string.cancel,
					new RestoreAvatarDialogListener(this));
			dialog = builder3.create();
			break;
		case 5:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.image_quality_setting);
			SelectedIndexListener listener = new SelectedIndexListener(this);
			// Preselects the user's stored image quality, and confirmListener gets the same
			// listener so it can read the chosen index.
			listener.selectedIndex = AppServices.getInstance()
					.getConfigManager().getCurrentUser().imageQuality;
			build.setSingleChoiceItems(R.array.image_quality_sel,
					listener.selectedIndex, listener);
			SelectionConfirmListener confirmListener = new SelectionConfirmListener(
					this);
			confirmListener.selector = listener;
			build.setPositiveButton(R.string.ok, confirmListener);
			dialog = build.create();
			break;
		case updateDialogId:
			AlertDialog.Builder downloadBuilder = new AlertDialog.Builder(this);// 升级提示的dialog
			downloadBuilder.setTitle(R.string.update_app);
			downloadBuilder.setMessage(R.string.if_upgrade_message);
			downloadBuilder.setPositiveButton(R.string.ok,
					new MoreConfirmListener(this));
			downloadBuilder.setNegativeButton(R.string.cancel,
					new MoreClearListener(this));
			dialog = downloadBuilder.create();
			break;
		case forceUpgradeDialogId:
			AlertDialog.Builder forceDiaBuilder = new AlertDialog.Builder(this);
			MoreDialogKeyListener keyListener = new MoreDialogKeyListener(this);
			forceDiaBuilder.setTitle(R.string.update_app);
			forceDiaBuilder.setMessage(R.string.force_upgrade_message);// 升级重要更新的提示文字
			forceDiaBuilder.setPositiveButton(R.string.ok,
					new MoreSubmitListener(this));
			forceDiaBuilder.setNegativeButton(R.string.exit_confirm,
					new MoreResetListener(this));
			// The key listener is attached only to the forced-upgrade dialog.
			forceDiaBuilder.setOnKeyListener(keyListener);
			dialog = forceDiaBuilder.create();
			break;
		case downloadDialogId:
			ProgressDialog progressDialog = new ProgressDialog(this);// 下载的进度条dialog
			progressDialog.setMessage(getResources().getString(
					R.string.downloanding_new));
			progressDialog.setIndeterminate(false);
			// Progress dialogs cannot be cancelled by the user; they stay open until code
			// dismisses them.
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		case checkingDialogId:
			ProgressDialog progressDialog2 = new ProgressDialog(this);// 检查更新的进度dialog
			progressDialog2.setMessage(getResources().getString(
					R.string.checking_upgrade));
			progressDialog2.setIndeterminate(false);
			progressDialog2.setCancelable(false);
			dialog = progressDialog2;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// The flag is set before teardown so that it is already true while the remaining cleanup
		// runs.
		destroyed = true;
		super.onDestroy();
		// Passes the avatar and upload handles to setResult, the same call onResponse makes when a
		// reply arrives.
		requestManager.setResult(avatarRequest);
		requestManager.setResult(textRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the progress bar is showing only hides the bar and consumes the key. In every
		// other case the method returns false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the removal in onStop, so connection errors reach onEvent only while the
		// screen is in the foreground.
		eventBus.addListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onStop() {
		super.onStop();
		eventBus.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

}
