/*
 * Full-screen photo viewer: onCreate takes the bitmap and URL lists that the caller left in
 * MatchHelper, shows the chosen bitmap large in an ImageSwitcher and all of them in a thumbnail
 * Gallery, and tapping a thumbnail swaps the large image with a sliding animation. Buttons share
 * one click listener, network replies and image-cache updates arrive on handler, and connection
 * errors from the event bus become message 500. Several fields are static, so other classes can
 * reach them and they outlive one instance. Back returns result 100 with whether a send has
 * happened.
 */
package com.cyvaza.activity.match;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cyvaza.R;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.widget.MyImageView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfilePhotoGalleryActivity extends Activity implements
		AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, EventListener,
		StreamHandler {

	public void showRecommendDialog() {
		showDialog(2);
	}

	/**
	 * isSended limits this to one SendMessageRequest per instance; pay is passed through unchanged
	 * and the reply goes to handler.
	 */
	public void sendPhotoLuck(int pay) {
		// 如未登录，弹出提示，否则发送幸运锦囊
		if (userManager.getCurrentUser().userId == null)
			showDialog(0);
		else {
			// isSended starts as the inverse of the isMatchBtnEnable extra, so when the caller
			// reports a match already sent, no request is made.
			if (!isSended) {
				new SendMessageRequest(userManager.getCurrentUser().userId,userUid,SourceType.PROFILE,pay,handler).send();
				isSended = true;
			}

		}
	}

	/**
	 * When the stored stampNotifyDate equals today's yyyy-MM-dd string the prompt is skipped and
	 * sendPhotoLuck(0) runs; otherwise dialog 20 is shown and photoListRequest is sent for
	 * userUid, its reply going to handler.
	 */
	public void checkDailyPhotoLuck() {
		if (!isSended) {
			// 获取当前日期
			Date today = new Date();
			SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
			String lastDate = userManager.getCurrentUser().stampNotifyDate;
			// Kept in todayDate too, in the same yyyy-MM-dd form that stampNotifyDate is compared
			// against.
			todayDate = simpleDate.format(today);

			// 如果和当前日期一致则直接发送幸运锦囊
			if (lastDate != null && lastDate.equals(todayDate)) {
				// 发送幸运锦囊
				showDialog(22);
				sendPhotoLuck(0);
			} else {
				showDialog(20);
				photoListRequest.setToUid(userUid);
				photoListRequest.sendRequest();
			}
		}
	}

	/**
	 * dismissDialog throws IllegalArgumentException for an id that was never shown; catching it
	 * lets callers dismiss any id without tracking which dialogs are open.
	 */
	public void dismissDialogSafely(int id) {
		try {
			dismissDialog(id);
		} catch (IllegalArgumentException ex) {
			logger.info("dialog:"+id+"not found");
		}
	}

	/**
	 * Static views and selection are shared across instances; onDestroy clears photoSwitcher and
	 * galleryAdapter only when they still point at its own views.
	 */
	protected static ImageSwitcher photoSwitcher;
	protected static PhotoGalleryAdapter galleryAdapter;
	protected static int selectedIndex = 0;

	/**
	 * Replaced in onCreate by MatchHelper's list; positions line up with thumbnails, photoUrls and
	 * photoSent.
	 */
	protected ArrayList photoBitmaps = new ArrayList();

	protected BitmapDrawable emptyDrawable;
	protected Gallery thumbGallery;

	protected ProfilePhotoGalleryActivity selfRef;
	protected Button sendMatchButton;

	protected Animation pushLeftInAnim;
	protected Animation pushLeftOutAnim;
	protected Animation pushRightInAnim;
	protected Animation pushRightOutAnim;

	protected int pageIndex = 0;

	protected String userSex = null;
	protected String userUid = null;
	protected String userNickName = null;

	protected ArrayList photoUrls;
	/**
	 * Maps each non-empty photo URL to its list position; filled in onCreate.
	 */
	protected static Map photoIndexMap = new HashMap();

	protected boolean isMatchBtnEnabled = false;
	protected boolean isSended = false;

	protected SendTypeRequest photoListRequest = new SendTypeRequest();
	protected StampNumRequest photoAccessRequest = new StampNumRequest();

	protected com.cyvaza.util.ImageCache refreshManager;

	protected static boolean isAlive = false;

	protected Context context = this;

	protected Bitmap currentBitmap;

	protected static Logger logger = LoggerFactory
			.getLogger(ProfilePhotoGalleryActivity.class);

	protected com.cyvaza.service.config.UserStore userManager = AppServices
			.getInstance().getConfigManager();
	protected int defaultSpan = 3, defaultColumns = 4;

	protected com.cyvaza.activity.smspay.SmsPayDialog smsPayDialog;

	protected int screenWidth, screenHeight;

	protected int resumeCount = 0;

	protected String todayDate;

	protected ImageTouchListener photoTouchHelper;
	protected com.cyvaza.service.data.DataStore dataService = AppServices.getInstance().getDataStore();
	public static LinearLayout bigPicProgress ;

	/**
	 * Static so other classes can toggle the progress view without an instance; bigPicProgress is
	 * only set in onCreate, which must have run first.
	 */
	public static void showProgressBar() {
		bigPicProgress.setVisibility(View.VISIBLE);
	}

	public static void  hideProgressBar() {
		bigPicProgress.setVisibility(View.GONE);
	}


	public View.OnClickListener clickListener = new PhotoGalleryButtonListener(
			this);

	public Handler handler = new PhotoGalleryHandler(this);


	/**
	 * One flag per bitmap, sized in onCreate from photoBitmaps.
	 */
	public static boolean[] photoSent;
	public static int  pendingCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Statics survive between instances, so the counter and liveness flag are reset for each
		// new one.
		pendingCount = 0;
		isAlive = true;
		refreshManager = com.cyvaza.util.ImageCache.getInstance();
		selfRef = new ProfilePhotoGalleryActivity();
		pushLeftInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in_2);
		pushLeftOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out_2);
		pushRightInAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in_2);
		pushRightOutAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_right_out_2);
		// requestWindowFeature must come before setContentView, or Android throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profilephotogalleryactivity);
		// Both requests report to handler, which must be set before either is sent.
		photoListRequest.setHandler(handler);
		photoAccessRequest.setHandler(handler);
		smsPayDialog = new SmsPayDialog(this);

		photoBitmaps = MatchHelper.getBitmapList();
		// MatchHelper's list must be non-null here; PhotoItemClickListener sets it just before
		// starting this activity.
		photoSent = new boolean[photoBitmaps.size()];
		photoUrls = MatchHelper.getCachedList();
		bigPicProgress = (LinearLayout) findViewById(R.id.bigpic_progressbar);
		bigPicProgress.setVisibility(View.VISIBLE);
		emptyDrawable = new BitmapDrawable(getResources());
		screenWidth = com.cyvaza.util.StreamUtils.getScreenWidth(this);
		screenHeight = com.cyvaza.util.StreamUtils.getScreenHeight(this);
		Bundle bundle = getIntent().getExtras();
		// selected_index must be a valid position in photoBitmaps, since it is used at once to
		// pick the first large image.
		selectedIndex = bundle.getInt("selected_index");
		userSex = bundle.getString("sex");
		userUid = bundle.getString("uid");
		userNickName = bundle.getString("nick_name");
		// Defaults to true when the extra is absent; isSended is its inverse, so a disabled match
		// button also means a send has happened.
		isMatchBtnEnabled = bundle.getBoolean("isMatchBtnEnable", true);
		isSended = !isMatchBtnEnabled;
		galleryAdapter = new PhotoGalleryAdapter(this, this);
		thumbGallery = ((Gallery) findViewById(R.id.profile_photo_gallery));
		thumbGallery.setAdapter(galleryAdapter);
		thumbGallery.setSelection(selectedIndex);
		thumbGallery.setOnItemClickListener(this);
		photoSwitcher = ((ImageSwitcher) findViewById(R.id.profile_photo_switcher));
		// Must exist before setFactory, which calls makeView straight away, and each view made
		// there gets this touch listener.
		photoTouchHelper = new ImageTouchListener(context, photoSwitcher,
				thumbGallery, photoBitmaps);
		photoSwitcher.setFactory(this);
		photoSwitcher.setImageDrawable(new BitmapDrawable(
				(Bitmap) photoBitmaps.get(selectedIndex)));
		photoSwitcher.setLongClickable(true);
		((Button) findViewById(R.id.profile_photo_gallery_recommendbar))
				.setOnClickListener(clickListener);
		sendMatchButton = ((Button) findViewById(R.id.profile_photo_gallery_send_matchbar));
		sendMatchButton.setEnabled(isMatchBtnEnabled);
		sendMatchButton.setOnClickListener(clickListener);

		// Empty URLs are skipped and get no map entry; i also indexes photoSent, so photoUrls may
		// be no longer than photoBitmaps.
		if (photoUrls != null) {
			for (int i = 0; i < photoUrls.size(); i++) {
				if (!photoUrls.get(i).toString().equalsIgnoreCase("")) {
					photoIndexMap.put(photoUrls.get(i).toString(),i);
					photoSent[i] = false;
				}
			}
		}
	}

	/**
	 * The match button is disabled for any result, then the server code picks a toast: 1 gives
	 * match_sent_success, -119 opens dialog 6 instead, and unknown codes only disable the button.
	 */
	public void handleMailSendResult(int result) {
		sendMatchButton.setEnabled(false);
		switch (result) {
		case -130:
			showToast(R.string.toast_mail_send_receiver_success);
			break;
		case 1:
			showToast(R.string.match_sent_success);
			break;
		case -127:
			showToast(R.string.toast_mail_send_already_enough);
			break;
		case -121:
			showToast(R.string.toast_mail_send_quickly);
			break;
		case -128:
			showToast(R.string.toast_mail_send_not_match);
			break;
		case -129:
			showToast(R.string.toast_mail_send_addresser_not_online);
			break;
		case -116:
			showToast(R.string.toast_mail_send_receiver_in_dating);
			break;
		case -118:
			showToast(R.string.toast_mail_send_addresser_being_blacklist);
			break;
		case -119:
			showDialog(6);
			break;
		case -100:
			showToast(R.string.toast_mail_send_params_error);
			break;
		case -123:
		case -111:
			showToast(R.string.toast_mail_send_addresser_receiver_same_id);
			break;
		case -122:
			showToast(R.string.toast_mail_send_same_sex);
			break;
		case -120:
			showToast(R.string.toast_mail_send_receiver_blacklist_in_addresser);
			break;
		case -125:
		case -115:
		case -113:
		case -112:
			showToast(R.string.toast_mail_send_fail);
			break;
		case -124:
			showToast(R.string.toast_mail_send_chargeback_fail);
			break;
		case -117:
			showToast(R.string.toast_mail_send_addresser_success);
			break;
			default:break;
		}
	}

	/**
	 * Shown near the top with a 100 pixel downward offset.
	 */
	public void showToast(int textId) {
		Toast toast = Toast.makeText(this, textId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.show();
	}

	@Override
	public View makeView() {
		MyImageView imageview = new MyImageView(this);
		imageview.setBackgroundColor(Color.BLACK);
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imageview.setOnTouchListener(photoTouchHelper);
		return imageview;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("sended", isSended);
		setResult(100, intent);
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.error_unlogin_warning_title)
					.setMessage(R.string.error_unlogin_warning)
					.setPositiveButton(R.string.dialog_btn_login,
							new PhotoGalleryLoginListener(this))
					.setNeutralButton(R.string.dialog_btn_register,
							new PhotoGalleryRegisterListener(this))
					.setNegativeButton(R.string.dialog_btn_cancel,
							new PhotoGalleryCancelListener(this)).create();
			break;

		case 2:
			View recommendLayout = getLayoutInflater().inflate(
					R.layout.recommend_type, null);
			Button recommendByEmail = (Button) recommendLayout
					.findViewById(R.id.btn_recommend_by_email);
			Button recommendBySms = (Button) recommendLayout
					.findViewById(R.id.btn_recommend_by_sms);
			recommendByEmail.setOnClickListener(clickListener);
			recommendBySms.setOnClickListener(clickListener);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.profile_recommend_to_friends).setView(
					recommendLayout).create();
			break;
		case 3:
			View sendLuckLayout = getLayoutInflater().inflate(
					R.layout.sendluck_confirm, null);
			// The checkbox is handed to both button listeners so they can read it when a button is
			// pressed.
			CheckBox isNotifyToday = (CheckBox) sendLuckLayout
					.findViewById(R.id.is_notify_today);
			dialog = new AlertDialog.Builder(this).setView(sendLuckLayout)
					.setPositiveButton(R.string.match_text_preluck3,
							new PhotoGalleryRefreshListener(this, isNotifyToday))
					.setNegativeButton(R.string.match_text_preluck4,
							new PhotoGalleryMatchSaveListener(this, isNotifyToday))
					.create();
			break;
		case 20:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getResources().getString(
					R.string.dialog_luck_send));

			break;
		case 4:
			// Dialog 4 reuses the single SmsPayDialog built in onCreate.
			dialog = smsPayDialog;
			break;
		case 6:
			dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_be_blocked_title)
					.setMessage(R.string.dialog_be_blocked_msg).setPositiveButton(
							R.string.mail_send_text_error_confirm,
							new PhotoGalleryDismissListener(this)).create();
			break;
		case 25:
			View notifyLayout = getLayoutInflater().inflate(
					R.layout.custom_luckcontent_prompt_box, null);
			CheckBox isNotifyThisLogin = (CheckBox) notifyLayout
					.findViewById(R.id.is_notify_this_login);
			dialog = new AlertDialog.Builder(this).setView(notifyLayout).setPositiveButton(
					R.string.dialog_setting_match_msg_now,
					new PhotoGalleryLuckSettingsListener(this, isNotifyThisLogin))
					.setNegativeButton(R.string.match_text_preluck4,
							new PhotoGalleryVisibilityListener(this, isNotifyThisLogin))
					.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler = null;
		MatchUtils.recycleView(findViewById(R.id.bigpic_show));
		// Another instance may have replaced the statics, so they are only cleared when they still
		// refer to this instance's switcher.
		if (photoSwitcher == findViewById(R.id.profile_photo_switcher)) {
			photoSwitcher = null;
			galleryAdapter = null;
		}
		MatchHelper.setBitmapList(photoBitmaps);
		AppServices.getInstance().getEventBus().removeListener(this,
				"com.cyvaza.http.ConnectionError");
		if (photoUrls != null) {
			for (int i = 0; i < photoUrls.size(); i++) {
				AppServices.getInstance().getSession().cancel(
						(String) photoUrls.get(i), this);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		if (selectedIndex != pos) {
			if (selectedIndex < pos) {
				photoSwitcher.setInAnimation(pushLeftInAnim);
				photoSwitcher.setOutAnimation(pushLeftOutAnim);
			}

			if (selectedIndex > pos) {
				photoSwitcher.setInAnimation(pushRightInAnim);
				photoSwitcher.setOutAnimation(pushRightOutAnim);
			}

			BitmapDrawable bmp = new BitmapDrawable((Bitmap) photoBitmaps
					.get(pos));
			photoSwitcher.setImageDrawable(bmp);
			((ImageView) photoSwitcher.getCurrentView())
					.setScaleType(ImageView.ScaleType.FIT_CENTER);
			selectedIndex = pos;
		}
	}

	@Override
	protected void onResume() {
		// The image cache posts to handler again, with downsampling, after onPause detached it.
		super.onResume();
			isResumed = true;
		resumeCount = 0;
		refreshManager.setHandler(handler);
		refreshManager.setDownsample(true);
		// Rebinds the thumbnails that arrived while paused, when no handler was set.
		galleryAdapter.notifyDataSetChanged();
		// The listener is added on every resume and removed only in onDestroy.
		AppServices.getInstance().getEventBus().addListener(this,
				"com.cyvaza.http.ConnectionError");
	}

	@Override
	public void onEvent(Object o, String s) {
		if (s.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendEmptyMessage(500);
		}
	}

	@Override
	public void handleStream(Object o, InputStream inputstream) {
	}

	/**
	 * True from construction and set again in onResume, but cleared in onStop rather than onPause.
	 */
	protected boolean isResumed = true;

	@Override
	protected void onPause() {
		// Detaching the handler stops the image cache posting while paused; onResume refreshes the
		// adapter to catch up.
		super.onPause();
		refreshManager.setHandler(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isResumed = false;
	}
}
