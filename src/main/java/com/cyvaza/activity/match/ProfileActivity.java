/*
 * Shows another member's profile and lets the signed-in viewer send a match request, write mail or
 * recommend the profile. onCreate reads the target uid and sex from the intent, shows a
 * placeholder portrait and progress dialog 23, and sends three requests: the info query, the photo
 * list query and a last-login query. Each response arrives in onResponse, which routes it by
 * comparing the passed object with infoRequestId or photoListRequestId, parses the JSON into the
 * MatchProfile or the photo lists, and posts numbered messages to the handler. Portrait bytes come
 * through handleStream, which retries a failed decode through loadImageUrl. The matchSent flag is
 * shared by the match button, onActivityResult and onBackPressed, and dialogs are created on
 * demand by integer code in onCreateDialog.
 */
package com.cyvaza.activity.match;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.more.RecommendClickListener;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.mail.MailSendActivity;
import com.cyvaza.activity.smspay.SmsPayDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.DataStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.util.ImageCache;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.NationalityUtil;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.StreamUtils;
import com.cyvaza.widget.EllipsizingTextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener, EventListener, StreamHandler, ResponseListener {

    /**
     * Read from the "src" intent extra and passed on unchanged, both in SendMessageRequest and as
     * the "src" extra of the mail intent.
     */
    protected int sourceFrom;
    
    /**
     * Set by a field initializer to the activity itself, so it is usable as a Context before
     * onCreate runs.
     */
    protected Context context = this;
    
    /**
     * Read from the "isMatchBtnEnable" extra, defaulting to true. It sets the match button's
     * enabled state, and matchSent starts as its inverse.
     */
    protected boolean matchEnabled;
    /**
     * Once true, requestPhoto and sendDailyLuck send nothing more. It is set after a send,
     * replaced by the "sended" result extra in onActivityResult, and reported inverted by
     * onBackPressed.
     */
    protected boolean matchSent;

    protected EllipsizingTextView descriptionText;
    
    /**
     * Tracks whether the description shows all its lines. onClick toggles it, and setDescription
     * resets it to collapsed.
     */
    protected boolean descExpanded = false;
    protected Button expandButton;
    
    /**
     * Half the screen size, computed in onCreate and used as the target bounds for scaling the
     * portrait. For example, a 720x1280 screen gives 360 and 640.
     */
    protected int halfScreenWidth;
    protected int halfScreenHeight;

    /**
     * The URL whose stream handleStream decodes into the portrait. Streams under any other key are
     * ignored. onResume asks for it again unless the default portrait is already shown.
     */
    protected String currentPhotoUrl;
    /**
     * Handed back into MatchUtils.scaleBitmap with each new stream. showDefaultPortrait decodes a
     * fallback only while it is null.
     */
    protected Bitmap portraitBitmap;

    /**
     * Tokens returned by requestService.parseText, and onResponse matches responses to them with
     * equals. Resending a query replaces the token, so a response that still carries the old token
     * matches neither branch.
     */
    protected Object infoRequestId;
    protected Object photoRequestId;
    protected Object photoListRequestId;
    /**
     * The photo list path and query are kept so the refresh menu item can send the same request
     * again.
     */
    protected String photoRequestPath;
    protected String photoRequestUrl;
    /**
     * onDestroy casts each entry to String and cancels it with the session.
     */
    protected Set requestSet;
    /**
     * Holds one placeholder bitmap per photo, in list order. onDestroy recycles it, and a refresh
     * sets every slot to null.
     */
    protected ArrayList photoBitmaps;
    protected Gallery photoGallery;
    /**
     * Read from the "position" extra and handed back in the result from onBackPressed.
     */
    protected int position;
    protected TextView titleText;
    protected ImageView headImage;
    protected Button matchOkButton;
    protected Button mailButton;

    protected ResultHandler requestService;
    protected DataStore dataService;
    protected StringLookup paramService;
    protected ImageLoader httpService;
    protected EventBus receiverService;
    protected UserStore loginManager;

    /**
     * Set by showDefaultPortrait. While true, onResume does not fetch currentPhotoUrl again.
     */
    protected boolean defaultShown;

    /**
     * Placeholders used in the photo slots. onResponse picks the male or female one by the
     * profile's sex when a user is signed in, and defaultBitmap otherwise.
     */
    protected Bitmap maleDefaultBitmap;
    protected Bitmap femaleDefaultBitmap;
    protected Bitmap defaultBitmap;
    protected int profileSrc;
    protected int matchSrc;

    private ProfileGalleryAdapter mProfileGalleryAdapter;
    protected SmsPayDialog smsPayDialog;
    /**
     * Created in onCreate with only uid and sex set, then filled or replaced by
     * MatchUtils.parseProfile when the info response arrives.
     */
    protected MatchProfile user;
    protected ImageCache imageLoader;
    protected Set pendingUrls;

    /**
     * photoUrls and photoKeys are filled in step, one entry per element of the photo array, so
     * index i refers to the same photo in both lists.
     */
    protected ArrayList photoUrls;
    protected ArrayList photoKeys;

    /**
     * Maps each derived photo key to its index in the photo list. If two URLs give the same key,
     * the later index wins.
     */
    protected Map urlIndexMap;
    /**
     * Set only when the photo list response has a non-empty "msg". setupGallery reads its length,
     * so it must be set before the gallery is built.
     */
    protected JSONArray photoArray;

    protected String lastLuckDate;
    /**
     * The signed-in user's id, or null when no one is signed in. Match, mail and luck actions open
     * login dialog 0 while it is null.
     */
    protected String loginUid;
    /**
     * Today's date as yyyy-MM-dd, written by sendDailyLuck.
     */
    protected String todayDate;

    /**
     * Set true by the initializer, onResume and onDestroy, and false by onStop.
     */
    protected boolean resumed;
    /**
     * Given the handler in onCreate. sendDailyLuck sets the target uid on it and sends it.
     */
    protected SendTypeRequest photoLoader;
    protected StampNumRequest dataCallback;
    /**
     * Counts load attempts per URL for loadImageUrl. A new map replaces it when a photo list
     * arrives, which resets every count.
     */
    protected Map loadCounts;
    /**
     * onCreate gives it a NoTouchListener, and onResume hides it.
     */
    protected LinearLayout progressLayout;

    protected ReferenceQueue refQueue;

    /**
     * Receives every numbered message that this class posts and is passed to the request objects.
     * It is created once, bound to this activity.
     */
    protected Handler handler;

    Logger logger;

    {
        // Services are fetched when the object is built, before onCreate, so AppServices must be
        // ready by then.
        logger = LoggerFactory.getLogger(com.cyvaza.activity.match.ProfileActivity.class);
        portraitBitmap = null;

        requestService = AppServices.getInstance().getMessageRouter();
        dataService = AppServices.getInstance().getDataStore();
        paramService = AppServices.getInstance().getStringLookup();
        httpService = AppServices.getInstance().getSession();
        receiverService = AppServices.getInstance().getEventBus();
        loginManager = AppServices.getInstance().getConfigManager();

        resumed = true;
        lastLuckDate = null;
        loginUid = null;
        matchSent = false;
        pendingUrls = new HashSet();
        photoArray = null;
        descExpanded = false;
        infoRequestId = null;
        photoRequestId = null;
        photoListRequestId = null;
        requestSet = new HashSet();
        currentPhotoUrl = null;
        defaultShown = false;
        photoLoader = new SendTypeRequest();
        dataCallback = new StampNumRequest();
        loadCounts = new HashMap();
        urlIndexMap = new HashMap();
        refQueue = new ReferenceQueue();
        handler = new ProfileHandler(this);
        // Gallery item size of 125 by 145, which Gallery.LayoutParams takes in pixels.
        galleryParams = new android.widget.Gallery.LayoutParams(125, 145);
        recommendClickListener = new RecommendClickListener(this);
    }

    /**
     * These two declarations have no initializer, so the values the instance block above already
     * stored in them stay in place.
     */
    android.widget.Gallery.LayoutParams galleryParams;
    private android.view.View.OnClickListener recommendClickListener;
    
    /**
     * Turns 1-based codes into a comma-joined list of entries from a string array. For example,
     * with array {A,B,C} and codes {2,3}, it gives "B,C". It returns null for a null or empty code
     * array, and callers hide the field in that case.
     */
    private CharSequence joinArrayItems(int resource, int[] arrayItems) {
		StringBuffer strBuffer = null;
        if (arrayItems != null && arrayItems.length != 0) {
            strBuffer = new StringBuffer();
            String strArray[] = getResources().getStringArray(resource);
            for (int i = 0; i < arrayItems.length; i++) {
                // A code of 0 or below adds no text but still adds its comma, so {2,0,3} gives
                // "B,,C". A code above the array length throws ArrayIndexOutOfBoundsException.
                if (arrayItems[i] > 0) {
                	strBuffer.append(strArray[arrayItems[i] - 1]);
                }
                strBuffer.append(",");
            }

            // The loop appends a comma after every code, so this removes the last one. The array
            // is non-empty here, so at least one comma exists.
            strBuffer.deleteCharAt(strBuffer.length() - 1);
        }
        return strBuffer;
    }

    /**
     * Returns null instead of throwing for an index outside the array. Callers pass code minus 1,
     * so a code of 0 becomes -1, gives null and hides the row.
     */
    private String getArrayItem(int resource, int index) {
        String itemArray[] = getResources().getStringArray(resource);
        return index < itemArray.length && index >= 0 ? itemArray[index] : null;
    }

    /**
     * Adds the view only when no child is VISIBLE. Children that are INVISIBLE or GONE count as
     * hidden, and an empty group always gets the view.
     */
    private void addViewIfNoneVisible(ViewGroup viewGroup, View view) {
    	boolean isGroupInvisible = true;
        int childCount = viewGroup.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
        	if(viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
        		isGroupInvisible = false;break;
        	}
        }

        if (isGroupInvisible) viewGroup.addView(view);
    }

    /**
     * Does nothing once a match has been sent. When the user's stampNotifyDate string equals
     * today's yyyy-MM-dd string, it shows the sending dialog 22 and sends straight away with luck
     * type 0. Otherwise it shows dialog 20 and sends through the SendTypeRequest for this
     * profile's uid. The date uses the device's default time zone.
     */
    final void sendDailyLuck() {
        if (!matchSent) {
            Date date = new Date();
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd");
            String notifyDate = loginManager.getCurrentUser().stampNotifyDate;
            todayDate = dateFormat.format(date);
            if (notifyDate != null && notifyDate.equals(todayDate)) {
                showDialog(22);
                requestPhoto(0);
            } else {
                showDialog(20);
                photoLoader.setToUid(user.uid);
                photoLoader.sendRequest();
            }
        }
    }

    public void showDefaultPortrait() {
        // The else belongs to the inner if, so nothing is decoded while portraitBitmap is
        // non-null. user.sex must be non-null: "f" picks the female fallback, and any other value
        // picks the male one.
        if (portraitBitmap == null) if (user.sex.equals("f")) portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_female_portrait_fail);
        else
            portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_male_portrait_fail);
        defaultShown = true;
        headImage.setImageBitmap(portraitBitmap);
    }

    /**
     * Sends at most one match request. matchSent is set as soon as send() returns, whatever the
     * server later answers, so a second tap sends nothing. The handler is passed along with the
     * request.
     */
    public void requestPhoto(int lucktype) {
        if (loginUid == null) {
            showDialog(0);
        } else if (!matchSent) {
            new SendMessageRequest(loginUid, user.uid, sourceFrom, lucktype, handler).send();
            matchSent = true;
        }
    }

	@Override
	public void onResponse(Object data, InputStream datastream) throws IOException {
		// data must be non-null, since equals is called on it. setResult is called first in each
		// branch with the matched token.
		if (data.equals(infoRequestId)) {
			requestService.setResult(data);
			try {
				// Reads the whole stream, then decodes the bytes with the platform default charset
				// before parsing.
				byte streamBytes[] = StreamUtils.readBytes(datastream);
				String streamString = new String(streamBytes);
				JSONObject jsonObject = new JSONObject(streamString);
				JSONObject userObject = jsonObject.getJSONObject("userinfo");
				// Both variables refer to the same "userinfo" object. The profile fields and the
				// photo URL come from one object.
				JSONObject photoObject = jsonObject.getJSONObject("userinfo");
				// A missing key gives null. A missing "userinfo" throws, which lands in the catch,
				// which sends the info query again.
				String photoUrl = photoObject.optString("221", null);
				// Message 1 is posted only after the profile is parsed, so handler work on it sees
				// the new fields.
				user = MatchUtils.parseProfile(user, userObject);
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			
                // Builds the fallback portrait URL with the same query the signed-in photo list
                // request uses. It is used only when the response has no photo URL.
                StringBuffer sBuffer = new StringBuffer("");
				sBuffer.append("photo/http_get.php");
				sBuffer.append("?looked_uid=");
				sBuffer.append(user.uid);
				sBuffer.append("&type=");
				sBuffer.append("photo");
				sBuffer.append("&access=");
				sBuffer.append("1");
				sBuffer.append("&uid=");
				sBuffer.append(loginUid);
				sBuffer.append("&ifself=");
				sBuffer.append(0);
				sBuffer.append("&clientid=").append(paramService.getValue("clientID"));
				sBuffer.append("&screenwidth=").append(StreamUtils.getScreenWidth(this));
				
				if (photoUrl != null) currentPhotoUrl = photoUrl;
				else {
					currentPhotoUrl = sBuffer.toString();
				}
				// If getStream returns a stream at once, it is decoded here. The activity is also
				// passed in as the StreamHandler that takes the stream.
				InputStream stream = httpService.getStream(currentPhotoUrl, this, "REQUEST_TYPE_DIRECT");
				if (stream != null) handleStream(currentPhotoUrl, stream);
				// The mail and match buttons become clickable here, after a successful parse.
				mailButton.setClickable(true);
				matchOkButton.setClickable(true);
			} catch (JSONException e) {
				logger.error("split detailUserInfo in profileActivity : ", e);
				infoRequestId = requestService.parseText(this, new String[] {
								"uic/infoquery.php?",
								MatchHelper.buildUserInfoParams(StreamUtils.getScreenHeight(context),	user.uid, null) },
												"REQUEST_TYPE_DATA",
												"SERVER_TYPE_NORMAL");
				handler.sendEmptyMessage(52);
			}
		} else if (data.equals(photoListRequestId)) {
			requestService.setResult(data);
			// The bitmap list is replaced before parsing, so a failed parse still leaves an empty
			// list.
			photoBitmaps = new ArrayList();
			try {
				byte streamBytes[] = StreamUtils.readBytes(datastream);
				String streamString = new String(streamBytes);
				JSONObject jsonObject = new JSONObject(streamString);
				// A response containing "msg":"" is skipped, which leaves the old lists and
				// photoArray as they were. Otherwise "msg" holds JSON array text that is parsed a
				// second time.
				if (streamString != null && streamString.indexOf("\"msg\":\"\"") == -1) {
					photoArray = new JSONArray(jsonObject.getString("msg"));
					photoUrls = new ArrayList();
					photoKeys = new ArrayList();
					for (int i = 0; i < photoArray.length(); i++) {
						// Choosing a placeholder: when no user is signed in it uses defaultBitmap,
						// and otherwise it uses the female or male one by this profile's sex.
						if (loginManager == null || loginManager.getCurrentUser() == null) {
							photoBitmaps.add(defaultBitmap);
						} else {
							if(user.sex.equals("f")) {
								photoBitmaps.add(femaleDefaultBitmap);
							} else {
								photoBitmaps.add(maleDefaultBitmap);
							}
						}
						String photoUrl = photoArray.get(i).toString();
						// The key is derived by text replacement. For example, "a/b_d.jpg" becomes
						// "a/b_t.jpg", and "a/d_iphone/1.jpg" becomes "a/t/1.jpg".
						String photoKey = photoUrl.replace("d_iphone", "t").replace("d.jpg", "t.jpg");
						photoUrls.add(photoArray.get(i).toString());
						urlIndexMap.put(photoKey, Integer.valueOf(i));
						photoKeys.add(photoKey);
					}
					// The bitmap and URL lists are stored in MatchHelper's static slots. onDestroy
					// recycles that shared bitmap list too.
					MatchHelper.setBitmapList(photoBitmaps);
					MatchHelper.setCachedList(photoUrls);
					loadCounts = new HashMap();
					handler.sendEmptyMessage(53);
				}
			} catch (JSONException e) {
				logger.error("split note in profileActivity : ", e);
			}
		}
	}

	@Override
	public void onEvent(Object obj, String event) {
		handler.sendEmptyMessage(500);
	}

	/**
	 * Caps the view at three lines and converts CRLF to LF. The expand button is shown only when
	 * the text needs more lines than the cap. description must not be null.
	 */
	public void setDescription(String description) {
        descriptionText.setMaxLines(3);
        String intentDescription = description.replace("\r\n", "\n");
        descriptionText.setText(intentDescription);

        if (descriptionText.getLineCount() <= descriptionText.getMaxLines()) expandButton.setVisibility(View.GONE);
        else
            expandButton.setVisibility(View.VISIBLE);
        descExpanded = false;
        expandButton.setBackgroundResource(R.drawable.expand);
	}

    /**
     * Recycles each live bitmap and sets its slot to null. A null list is ignored, and a bitmap
     * already recycled stays in its slot.
     */
    public void recycleBitmaps(ArrayList photoSet) {
        if (photoSet != null) {
            for (int i = 0; i < photoSet.size(); i++) {
                Bitmap bitmap = (Bitmap) photoSet.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    photoSet.set(i, null);
                }
            }
        }
	}

    /**
     * Does nothing until setupGallery has created the adapter.
     */
    public void refreshGallery() {
        if (mProfileGalleryAdapter != null) mProfileGalleryAdapter.notifyDataSetChanged();
	}

    /**
     * Disables the match button for every result code, then maps the server code to a toast. -119
     * opens dialog 6 instead, and codes not listed show nothing.
     */
    public void showMailSendResult(int result) {
        matchOkButton.setEnabled(false);
        switch (result) {
        default:
            break;

        case 1:
            showToast(R.string.match_sent_success);
            break;

        case -100:
            showToast(R.string.toast_mail_send_params_error);
            break;

        case -117:
            showToast(R.string.toast_mail_send_addresser_success);
            break;

        case -130:
            showToast(R.string.toast_mail_send_receiver_success);
            break;

        case -123:
        case -111:
            showToast(R.string.toast_mail_send_addresser_receiver_same_id);
            break;

        case -122:
            showToast(R.string.toast_mail_send_same_sex);
            break;

        case -125:
        case -113:
        case -112:
        case -115:
            showToast(R.string.toast_mail_send_fail);
            break;

        case -124:
            showToast(R.string.toast_mail_send_chargeback_fail);
            break;

        case -121:
            showToast(R.string.toast_mail_send_quickly);
            break;

        case -119:
            showDialog(6);
            break;

        case -120:
            showToast(R.string.toast_mail_send_receiver_blacklist_in_addresser);
            break;

        case -118:
            showToast(R.string.toast_mail_send_addresser_being_blacklist);
            break;

        case -116:
            showToast(R.string.toast_mail_send_receiver_in_dating);
            break;

        case -127:
            showToast(R.string.toast_mail_send_already_enough);
            break;

        case -128:
            showToast(R.string.toast_mail_send_not_match);
            break;

        case -129:
            showToast(R.string.toast_mail_send_addresser_not_online);
            break;
        }
	}

    @Override
    public void handleStream(Object obj, InputStream inputstream) {
        // Streams keyed by anything other than currentPhotoUrl are dropped. A null scaled bitmap
        // starts a retry through loadImageUrl, and a good one posts message 3.
        if (obj == null) return;
        if (obj.equals(currentPhotoUrl)) {
            portraitBitmap = MatchUtils.scaleBitmap(portraitBitmap, inputstream, halfScreenWidth, halfScreenHeight);
            if (portraitBitmap == null) loadImageUrl(obj.toString());
            else
                handler.sendEmptyMessage(3);
        }
	}

    /**
     * Fetches the URL again while its stored count is 3 or lower. The count goes null->1->2->3->4,
     * so a URL is fetched at most four times here before the calls stop. A synchronous stream can
     * lead back here through handleStream, and this count bounds that loop.
     */
    public void loadImageUrl(String url) {
        if (loadCounts.get(url) == null || ((Integer) loadCounts.get(url)).intValue() <= 3) {
            loadCounts.put(url, loadCounts.get(url) != null ? Integer.valueOf(((Integer) loadCounts.get(url)).intValue() + 1) : Integer.valueOf(1));
            // The URL is removed from the data store before it is requested again.
            dataService.remove(url);
            InputStream inputstream = httpService.getStream(url, this, "REQUEST_TYPE_DIRECT");
            if (inputstream != null) handleStream(url, inputstream);
        }
	}

    public void setupGallery() {
        mProfileGalleryAdapter = new ProfileGalleryAdapter(this, this);
        photoGallery = (Gallery) findViewById(R.id.profile_gallery);
        photoGallery.setVisibility(View.VISIBLE);
        photoGallery.setAdapter(mProfileGalleryAdapter);
        // Opens on the second photo when there are at least two. For example, 3 photos select
        // index 1, and 1 photo selects index 0.
        photoGallery.setSelection(1 >= photoArray.length() ? 0 : 1);
        photoGallery.setOnItemClickListener(new PhotoItemClickListener(this));
        mProfileGalleryAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a short toast placed at the top, 100 pixels down.
	 */
	public void showToast(int tips) {
		Toast toast = Toast.makeText(this, tips, Toast.LENGTH_SHORT);
		toast.setGravity(android.view.Gravity.TOP, 0, 100);
		toast.show();
	}

	public void showLastActiveTime(String active) {
		TextView timeView = (TextView) findViewById(R.id.profile_text_info_2_2);
		try {
			// The raw value is stored in the profile before parsing, so it is kept even when
			// parsing fails.
			user.lastActiveTime = active;
			Date date = new Date();
			// The server time is in seconds, so it is multiplied by 1000L to get milliseconds. For
			// example, "1300000000" becomes 1300000000000 ms. The long literal keeps the product
			// from overflowing int. A null or empty value shows the no-time text. A non-numeric or
			// too-large value throws NumberFormatException, and the catch shows "unknown".
			if (active == null || active.length() <= 0) {
				timeView.setText(getString(R.string.profile_text_info_2_2));
			} else {
				date.setTime(Integer.parseInt(user.lastActiveTime) * 1000L);
				// toLocaleString formats the time with the device's locale and time zone.
				timeView.setText((new StringBuffer()).append(getString(R.string.profile_text_info_2_3)).append(date.toLocaleString()).toString());
			}
		} catch (NumberFormatException numberformatexception) {
			timeView.setText(getString(R.string.profile_text_info_2_3) + getResources().getString(R.string.unknow));
		}
	}

	/**
	 * Only the codes -1, -10 and 10 open dialog 2, whose confirm button uses FinishClickListener.
	 * Every other code shows nothing.
	 */
	protected void showErrorDialog(int errorCode) {
		if (errorCode == -1 || errorCode == -10 || errorCode == 10)
			showDialog(2);
	}

	public void setDistanceInfo(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// The object is stored before "code" is read, so JSON without "code" is still kept in
			// the profile while the view is left as it was.
			user.distanceInfo = jsonObject;
			TextView distanceView = (TextView) findViewById(R.id.profile_text_info_2);
			String distanceCode = user.distanceInfo.getString("code");
			// The code "0" shows the formatted "dis" value. Any other code blanks the distance
			// view.
			if (distanceCode.equalsIgnoreCase("0")) {
				String distance = user.distanceInfo.getString("dis");
				distanceView.setText(StreamUtils.formatDistance(distance, this));
			} else {
				distanceView.setText("");
			}
		} catch (JSONException jsonexception) {
			logger.error("split data has error : ", jsonexception);
		}
	}

    protected boolean isSameSex() {
        // A current user must exist. It compares the two sex strings, and this profile's sex must
        // be non-null.
        String ownSex = loginManager.getCurrentUser().sex;
        return user.sex.equals(ownSex);
	}

    /**
     * Checks run in order: login, then same sex, and only then does it open MailSendActivity with
     * "to_id", "nickname" and "src".
     */
    public void openMailSend() {
        if (loginUid == null) {
            showDialog(0);
        } else if (isSameSex()) {
            Toast.makeText(this.context,R.string.toast_mail_send_same_sex,Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("to_id", user.uid);
            intent.putExtra("nickname", user.nickname);
            intent.putExtra("src", sourceFrom);
            intent.setClass(this, MailSendActivity.class);
            startActivity(intent);
        }
	}

    /**
     * dismissDialog throws IllegalArgumentException for a dialog id that was never shown. The
     * exception is caught and only logged.
     */
    public void dismissDialogSafely(int dialogCode) {
        try {
			dismissDialog(dialogCode);
		} catch (IllegalArgumentException illegalargumentexception) {
			logger.debug("dialog:" + dialogCode + "not found");
		}
	}

    /**
     * Writes every profile row from the parsed MatchProfile. Rows whose value is 0, empty, "null"
     * or out of range are hidden. The error dialog check runs first, and closing progress dialog
     * 23 runs last.
     */
    public void fillProfileInfo() {
        showErrorDialog(user.errorCode);
        titleText.setText(user.nickname + getText(R.string.profile_text_title).toString());

		String info0 = String.format(
				getString(R.string.profile_text_info_0_template),
				StreamUtils.calculateAge(user.birthYear, user.birthMonth),
				OptionLookup.getMarriageText(this, user.marriage),
				OptionLookup.getEducationText(this, user.education), user.height);

		TextView infoView0 = (TextView) findViewById(R.id.profile_text_info_0);
		infoView0.setText(info0);
		StringBuffer info1 = new StringBuffer();
		// The codes are turned into strings, and a null code becomes "null". The sub-location
		// index is looked up inside the category found first.
		int job = LocationLookup.findWorkCodeIndex(this, (new StringBuilder())
				.append(user.workLocation).toString());
		int code = LocationLookup.findWorkCodeIndexInCategory(this, job, (new StringBuilder())
				.append(user.workSubLocation).toString());
		// Gives the work location followed by the sub-location, then "|" and the income text.
		info1.append(
				LocationLookup.getWorkLocationName(this, job)
						+ LocationLookup.getWorkLocationNameInCategory(this, job, code, false)).append(
				(new StringBuilder())
						.append("|")
						.append(OptionLookup.getIncomeText(this,
								user.income)).toString());
		TextView infoView1 = (TextView) findViewById(R.id.profile_text_info_1);
		infoView1.setText(info1);

		StringBuffer info2 = new StringBuffer();
		// The distance is shown at once when it is already known. Otherwise a DistanceRequest goes
		// to the handler and the row stays empty for now.
		if (user.distanceInfo != null) {
			try {
				String distanceCode = user.distanceInfo.getString("code");
				if (distanceCode.equalsIgnoreCase("0")) {
					String distance = user.distanceInfo.getString("dis");
					info2.append(StreamUtils.formatDistance(distance, this));
				} else {
					info2.append(getResources().getString(R.string.distanceno));
				}
			} catch (JSONException e) {
				logger.error("split data has error : ", e);
			}
		} else {
			new DistanceRequest(user.uid, handler).requestDistance();
		}

		ImageView onlineStatus = (ImageView) findViewById(R.id.profile_online_status);
		// An onlineStatus of 0 shows the offline icon, and any other value shows the online icon.
		onlineStatus.setImageResource(user.onlineStatus == 0 ? R.drawable.icon_offline : R.drawable.icon_online);

		TextView infoView2 = (TextView) findViewById(R.id.profile_text_info_2);
		infoView2.setText(info2);

		setDescription(user.description);

		StringBuffer info3 = new StringBuffer();
		// Joins nation, zodiac, income and blood type with "|".
		info3.append(OptionLookup.getNationText(this, user.nation)).append(
				"|" + OptionLookup.getZodiacText(this, user.zodiac)).append(
				(new StringBuilder()).append("|")
						.append(OptionLookup.getIncomeText(this,
								user.income)).toString()).append(
				(new StringBuilder())
						.append("|")
						.append(OptionLookup.getBloodtypeText(this,
								user.bloodType)).toString());
		TextView infoView3 = (TextView) findViewById(R.id.profile_text_info_4);
		infoView3.setText(info3);

		//房子
		StringBuffer info5 = new StringBuffer();
		TextView houseView = (TextView) findViewById(R.id.profile_text_info_5);
		// House and car values are shown only to a signed-in viewer. Otherwise the row shows a
		// login hint.
		if (loginManager != null && loginManager.getCurrentUser() != null) {
			info5.append(getResources().getString(R.string.residething)
					+ OptionLookup.getHouseText(this, user.house));
		} else {
			info5.append(getResources().getString(R.string.locationLoginsee));
		}
		houseView.setText(info5);

		//汽车
		TextView autoView = (TextView) findViewById(R.id.profile_text_info_6);
		StringBuffer info6 = new StringBuffer();
		if (loginManager != null && loginManager.getCurrentUser() != null) {
			info6.append(getResources().getString(R.string.carthings)
					+ OptionLookup.getAutoText(this, user.auto));
		} else {
			info6.append(getResources().getString(R.string.carloginsee));
		}
		autoView.setText(info6);

		StringBuffer info10 = new StringBuffer();
		info10.append(getResources().getString(
				R.string.profile_text_info_10));
		// Four cases: min 0 and max 30 gives "30" plus the below text, min 25 and max 0 gives "25"
		// plus the above text, both 0 replaces the whole line with the no-limit text, and 25 and
		// 30 gives "25-30".
		if ((user.matchAgeMin == 0) && (user.matchAgeMax != 0)) {
			info10.append(user.matchAgeMax).append(
					getResources().getString(R.string.below_age));
		} else if ((user.matchAgeMin != 0) && (user.matchAgeMax == 0)) {
			info10.append(user.matchAgeMin).append(
					getResources().getString(R.string.above_age));
		} else if ((user.matchAgeMin == 0) && (user.matchAgeMax == 0)) {
			info10 = new StringBuffer(getResources().getString(
					R.string.agenolimit));
		} else {
			info10.append(user.matchAgeMin + "-" + user.matchAgeMax);
		}
		TextView infoView10 = (TextView) findViewById(R.id.profile_text_info_10);
		infoView10.setText(info10);

		StringBuffer info11 = new StringBuffer();
		info11.append(getResources().getString(
				R.string.profile_text_info_11));
		// Uses the same four-case rule as the age range, but with the height strings.
		if ((user.matchHeightMin == 0) && (user.matchHeightMax != 0)) {
			info11.append(user.matchHeightMax).append(
					getResources().getString(R.string.below_height));
		} else if ((user.matchHeightMin != 0)
				&& (user.matchHeightMax == 0)) {
			info11.append(user.matchHeightMin).append(
					getResources().getString(R.string.above_height));
		} else if ((user.matchHeightMin == 0)
				&& (user.matchHeightMax == 0)) {
			info11 = new StringBuffer(getResources().getString(
					R.string.heightnolimit));
		} else {
			info11.append(user.matchHeightMin + "-" + user.matchHeightMax);
		}
		TextView infoView11 = (TextView) findViewById(R.id.profile_text_info_11);
		infoView11.setText(info11);

		StringBuffer info12 = new StringBuffer();
		info12.append(
				getResources().getString(R.string.profile_text_info_12)
				+ OptionLookup.getSearchEducationText(this,
						user.searchEducation));
		TextView infoView12 = (TextView) findViewById(R.id.profile_text_info_12);
		infoView12.setText(info12);

		StringBuffer info13 = new StringBuffer();
		info13.append(
				getResources().getString(R.string.profile_text_info_13)
				+ OptionLookup.getCertifiedText(this,
						user.certified));
		TextView infoView13 = (TextView) findViewById(R.id.profile_text_info_13);
		infoView13.setText(info13);

		StringBuffer info14 = new StringBuffer();
		info14.append(
				getResources()
						.getString(R.string.profile_text_info_14)
				+ OptionLookup.getSearchMarriageText(this,
						user.searchMarriage));
		TextView infoView14 = (TextView) findViewById(R.id.profile_text_info_14);
		infoView14.setText(info14);

		StringBuffer info15 = new StringBuffer();
		info15.append(
				getResources().getString(R.string.profile_text_info_15)
				+ OptionLookup.getAvatarText(this,
						user.avatar));
		TextView infoView15 = (TextView) findViewById(R.id.profile_text_info_15);
		infoView15.setText(info15);

		StringBuffer info16 = new StringBuffer();
		StringBuilder searchLocationText = (new StringBuilder())
				.append(getResources().getString(
						R.string.profile_text_info_16));

		int searchLocationIndex = LocationLookup.findSearchCodeIndex(this,
				(new StringBuilder()).append(user.searchLocation)
						.toString());
		int searchSubLocationIndex = LocationLookup.findSearchCodeIndexInCategory(this, searchLocationIndex,
				(new StringBuilder()).append(user.searchSubLocation)
						.toString());
		String searchLocationName = LocationLookup.getSearchLocationName(this, searchLocationIndex);
		// A sub-location is appended only for a non-zero index.
		if (searchSubLocationIndex != 0) {
			searchLocationName = searchLocationName
					+ LocationLookup.getSearchLocationNameInCategory(this, searchLocationIndex, searchSubLocationIndex, false);
		}

		// Shows the not-written text when the trimmed name is blank.
		info16.append(searchLocationText.append(
				searchLocationName.trim().equals("") || searchLocationName == null ? getResources()
						.getString(R.string.notwrite) : searchLocationName).toString());
		TextView infoView16 = (TextView) findViewById(R.id.profile_text_info_16);
		infoView16.setText(info16);

		StringBuffer info17 = new StringBuffer();
		info17.append(
				(new StringBuilder())
						.append(getString(R.string.profile_text_info_17))
						.append(Integer.parseInt(user.uid) + 1000000))
				.toString();
		TextView infoView17 = (TextView) findViewById(R.id.profile_text_info_17);
		infoView17.setText(info17);

		CharSequence info18 = null;
		TextView infoView18 = (TextView) findViewById(R.id.profile_text_info_18_0);
		// Tags use an array chosen by sex. Unlike the other rows, a null result hides only the
		// text view, not a whole row.
		if (user.sex.equals("f")) {
			info18 = joinArrayItems(
					R.array.profile_tag_f_array, user.tag); // 女性标签
			if (info18 != null) {
				infoView18.setText(info18);
			} else {
				infoView18.setVisibility(View.GONE);
			}
		} else {
			info18 = joinArrayItems(
					R.array.profile_tag_m_array, user.tag); // 男性标签
			if (info18 != null) {
				infoView18.setText(info18);
			} else {
				infoView18.setVisibility(View.GONE);
			}
		}

		TextView infoView200 = (TextView) findViewById(R.id.profile_text_info_20_0);
		String info20 = null;
		if (user.sex.equals("f")) {
			// The score is divided by 10 with integer division, then 1 is subtracted. For example,
			// 30 and 35 both give index 2. A score of 0 to 9 gives -1, which hides the row.
			info20 = getArrayItem(
					R.array.profile_evaluation_f_array, user.appearanceScore / 10 - 1);
			if (info20 != null) {
				infoView200.setText(info20);
			} else {
				findViewById(R.id.profile_row_appearance_self_evaluate).setVisibility(View.GONE);
			}
		} else {
			info20 = getArrayItem(
					R.array.profile_evaluation_m_array, user.appearanceScore / 10 - 1);
			if (info20 != null) {
				infoView200.setText(info20);
			} else {
				findViewById(R.id.profile_row_appearance_self_evaluate).setVisibility(View.GONE);
			}
		}

		TextView infoView210 = (TextView) findViewById(R.id.profile_text_info_21_0);
		String info21 = getArrayItem(
				R.array.profile_face_type_array, user.faceType - 1); // 脸型
		if (info21 != null) {
			infoView210.setText(info21);
		} else {
			findViewById(R.id.profile_row_face).setVisibility(View.GONE);
		}

		TextView infoView220 = (TextView) findViewById(R.id.profile_text_info_22_0);
		String info22 = getArrayItem(
				R.array.profile_best_part_array, user.bestPart - 1); // 最帅地方
		if (info22 != null) {
			infoView220.setText(info22);
		} else {
			findViewById(R.id.profile_row_best_part).setVisibility(View.GONE);
		}

		TextView infoView230 = (TextView) findViewById(R.id.profile_text_info_23_0);
		String info23 = getArrayItem(
				R.array.profile_hair_color_array, user.hairColor - 1); // 头发颜色
		if (info23 != null) {
			infoView230.setText(info23);
		} else {
			findViewById(R.id.profile_row_hair_color).setVisibility(View.GONE);
		}

		TextView infoView240 = (TextView) findViewById(R.id.profile_text_info_24_0);
		String info24 = getArrayItem(
				R.array.profile_shape_array, user.bodyType - 1); // 体型
		if (info24 != null) {
			infoView240.setText(info24);
		} else {
			findViewById(R.id.profile_row_body_type).setVisibility(View.GONE);
		}

		TextView infoView250 = (TextView) findViewById(R.id.profile_text_info_25_0);
		String info25 = getArrayItem(
				R.array.profile_hair_type_array, user.hairstyle - 1); // 发型
		if (info25 != null) {
			infoView250.setText(info25);
		} else {
			findViewById(R.id.profile_row_hairstyle).setVisibility(
					View.GONE);
		}

		TextView infoView260 = (TextView) findViewById(R.id.profile_text_info_26_0);
		// A weight of 0 hides the row. Any other value is shown with a "kg" suffix.
		if (user.weight == 0) {
			findViewById(R.id.profile_row_weight).setVisibility(View.GONE);
		} else {
			infoView260.setText(String.valueOf(user.weight) + "kg"); // 体重
		}

		TextView infoView270 = (TextView) findViewById(R.id.profile_text_info_27_0);
		String info27 = getArrayItem(
				R.array.profile_eye_color_array, user.eyeColor - 1); // 眼睛颜色
		if (info27 != null) {
			infoView270.setText(info27);
		} else {
			findViewById(R.id.profile_row_eye_color).setVisibility(
					View.GONE);
		}

		TextView infoView290 = (TextView) findViewById(R.id.profile_text_info_29_0);
		logger.debug("company type=#" + user.companyType + "#");
		// The company type is a string code. It is skipped for null, "null", "" and "0", and
		// otherwise parsed to int. A non-numeric value throws, and an out-of-range one sets null
		// text.
		if (user.companyType != null && !user.companyType.equals("null") && !user.companyType.equals("") && !user.companyType.equals("0")) {
			infoView290.setText(getArrayItem(
					R.array.profile_company_type_array, Integer.parseInt(user.companyType) - 1)); // 公司类别
		} else {
			findViewById(R.id.profile_row_company_type).setVisibility(View.GONE);
		}

		TextView infoView300 = (TextView) findViewById(R.id.profile_text_info_30_0);
		logger.debug("company name=#" + user.companyName + "#");
		if (user.companyName != null && !user.companyName.equals("null") && !user.companyName.equals("") && !user.companyName.equals("0")) {
			infoView300.setText(user.companyName); // 公司名称
		} else {
			findViewById(R.id.profile_row_company_name).setVisibility(View.GONE);
		}

		TextView infoView310 = (TextView) findViewById(R.id.profile_text_info_31_0);
		String info31 = getArrayItem(
				R.array.profile_company_industry_array, user.industry - 1); // 行业
		if (info31 != null) {
			infoView310.setText(info31);
		} else {
			findViewById(R.id.profile_row_company_industry)
					.setVisibility(View.GONE);
		}

		TextView infoView320 = (TextView) findViewById(R.id.profile_text_info_32_0);
		String info32 = getArrayItem(
				R.array.profile_work_status_array, user.workStatus - 1); // 工作状态
		if (info32 != null) {
			infoView320.setText(info32);
		} else {
			findViewById(R.id.profile_row_work_status).setVisibility(
					View.GONE);
		}

		TextView infoView330 = (TextView) findViewById(R.id.profile_text_info_33_0);
		if (user.schoolYear == 0) {
			findViewById(R.id.profile_row_school_year).setVisibility(
					View.GONE);
		} else {
			infoView330.setText(String.valueOf(user.schoolYear));
		}

		TextView infoView340 = (TextView) findViewById(R.id.profile_text_info_34_0);
		String info34 = getArrayItem(
				R.array.profile_most_cost_array, user.mostCost - 1); // 最大开支
		if (info34 != null) {
			infoView340.setText(info34);
		} else {
			findViewById(R.id.profile_row_largest_consumption).setVisibility(
					View.GONE);
		}

		TextView infoView350 = (TextView) findViewById(R.id.profile_text_info_35_0);
		String info35 = getArrayItem(
				R.array.profile_smoke_type_array, user.smoke - 1); // 吸烟
		if (info35 != null) {
			infoView350.setText(info35);
		} else {
			findViewById(R.id.profile_row_smoke).setVisibility(View.GONE);
		}

		TextView infoView360 = (TextView) findViewById(R.id.profile_text_info_36_0);
		String info36 = getArrayItem(
				R.array.profile_drink_type_array, user.drink - 1); // 喝酒
		if (info36 != null) {
			infoView360.setText(info36);
		} else {
			findViewById(R.id.profile_row_drink).setVisibility(View.GONE);
		}

		TextView infoView370 = (TextView) findViewById(R.id.profile_text_info_37_0);
		String info37 = getArrayItem(
				R.array.profile_romance_array, user.romance - 1); // 浪漫
		if (info37 != null) {
			infoView370.setText(info37);
		} else {
			findViewById(R.id.profile_row_romance).setVisibility(View.GONE);
		}

		TextView infoView380 = (TextView) findViewById(R.id.profile_text_info_38_0);
		CharSequence info38 = joinArrayItems(
				R.array.profile_language_array, user.language); // 语言
		if (info38 != null) {
			infoView380.setText(info38);
		} else {
			findViewById(R.id.profile_row_language).setVisibility(View.GONE);
		}

		TextView infoView390 = (TextView) findViewById(R.id.profile_text_info_39_0);
		String info39 = getArrayItem(
				R.array.profile_parent_together_array, user.parentTogether - 1); // 是否与父母同住
		if (info39 != null) {
			infoView390.setText(info39);
		} else {
			findViewById(R.id.profile_row_live_with_parents).setVisibility(
					View.GONE);
		}

		TextView infoView400 = (TextView) findViewById(R.id.profile_text_info_40_0);
		String info40 = getArrayItem(
				R.array.profile_income_desc_array, user.incomeDesc / 10 - 1); // 月薪描述
		if (info40 != null) {
			infoView400.setText(info40);
		} else {
			findViewById(R.id.profile_row_income_description).setVisibility(
					View.GONE);
		}

		// The registered location uses the same work-location tables and reuses the code variable
		// as its category index.
		Object registeredLocation = user.registeredLocation;
		code = LocationLookup.findWorkCodeIndex(this, (new StringBuilder()).append(registeredLocation)
				.toString());
		int registeredSubLocationIndex = LocationLookup.findWorkCodeIndexInCategory(this, code,
				(new StringBuilder()).append(user.registeredSubLocation)
						.toString());

		TextView infoView410 = (TextView) findViewById(R.id.profile_text_info_41_0);
		String info41 = ((new StringBuffer())
				.append(LocationLookup.getWorkLocationName(this, code))
				.append(LocationLookup.getWorkLocationNameInCategory(this, code, registeredSubLocationIndex, false))).toString()
				.trim();
		// The text is already trimmed, so an empty string means neither name was found and the row
		// is hidden.
		if (info41 != null && !info41.equals("") && info41.length() != 0) {
			infoView410.setText(info41); // 户籍所在地
		} else {
			findViewById(R.id.profile_row_registered_residence).setVisibility(
					View.GONE);
		}

		Object birthLocation = String.valueOf(user.birthLocation);
		code = LocationLookup.findWorkCodeIndex(this, (new StringBuilder()).append(birthLocation)
				.toString());
		int birthSubLocationIndex = LocationLookup.findWorkCodeIndexInCategory(this, code,
				(new StringBuilder()).append(user.birthSubLocation).toString());

		TextView infoView420 = (TextView) findViewById(R.id.profile_text_info_42_0);

		String info42 = ((new StringBuffer())
				.append(LocationLookup.getWorkLocationName(this, code))
				.append(LocationLookup.getWorkLocationNameInCategory(this, code, birthSubLocationIndex, false))).toString()
				.trim();
		if (info42 != null && !info42.equals("") && info42.length() != 0) {
			infoView420.setText(info42); // 出生地
		} else {
			findViewById(R.id.profile_row_birthplace).setVisibility(View.GONE);
		}

		TextView infoView430 = (TextView) findViewById(R.id.profile_text_info_43_0);
		String nationality = NationalityUtil.nationalityName(this,
				user.nationality);
		if (nationality != null) {
			infoView430.setText(nationality); // 国籍
		} else {
			findViewById(R.id.profile_row_nationality).setVisibility(View.GONE);
		}

		TextView infoView440 = (TextView) findViewById(R.id.profile_text_info_44_0);
		String info44 = getArrayItem(
				R.array.profile_speciality_array, user.professional - 1);
		if (info44 != null) {
			infoView440.setText(info44); // 专业
		} else {
			findViewById(R.id.profile_row_professional)
					.setVisibility(View.GONE);
		}

		TextView infoView450 = (TextView) findViewById(R.id.profile_text_info_45_0);
		String info45 = getArrayItem(
				R.array.profile_live_cust_array, user.liveCustom - 1); // 生活习惯
		if (info45 != null) {
			infoView450.setText(info45);
		} else {
			findViewById(R.id.profile_row_live_custom).setVisibility(
					View.GONE);
		}

		TextView infoView460 = (TextView) findViewById(R.id.profile_text_info_46_0);
		String info46 = getArrayItem(
				R.array.profile_sport_type_array, user.exercise - 1); // 运动
		if (info46 != null) {
			infoView460.setText(info46);
		} else {
			findViewById(R.id.profile_row_exercise).setVisibility(View.GONE);
		}

		TextView infoView470 = (TextView) findViewById(R.id.profile_text_info_47_0);
		String info47 = getArrayItem(
				R.array.profile_sibling_ranking_array,
				user.siblingRanking - 1); // 兄弟姐妹排行
		if (info47 != null) {
			infoView470.setText(info47);
		} else {
			findViewById(R.id.profile_row_sibling_ranking).setVisibility(
					View.GONE);
		}

		TextView infoView480 = (TextView) findViewById(R.id.profile_text_info_48_0);
		String info48 = getArrayItem(
				R.array.profile_belief_array, user.belief - 1); // 信仰
		if (info48 != null) {
			infoView480.setText(info48);
		} else {
			findViewById(R.id.profile_row_belief).setVisibility(View.GONE);
		}

		TextView infoView490 = (TextView) findViewById(R.id.profile_text_info_49_0);
		String info49 = getArrayItem(
				R.array.profile_child_want_array, user.childrenWant - 1); // 子女意愿
		if (info49 != null) {
			infoView490.setText(info49);
		} else {
			findViewById(R.id.profile_row_children_want)
					.setVisibility(View.GONE);
		}

		TextView infoView500 = (TextView) findViewById(R.id.profile_text_info_50_0);
		CharSequence info50 = joinArrayItems(
				R.array.profile_skill_array, user.skill); // 特长
		if (info50 != null) {
			infoView500.setText(info50);
		} else {
			findViewById(R.id.profile_row_skill).setVisibility(View.GONE);
		}

		TextView infoView510 = (TextView) findViewById(R.id.profile_text_info_51_0);
		if (user.importantPerson != null
				&& !user.importantPerson.equals("")
				&& !user.importantPerson.equals("null")) {
			infoView510.setText(user.importantPerson); // 生命中最重要的一个人
		} else {
			findViewById(R.id.profile_row_important_person).setVisibility(
					View.GONE);
		}

		TextView infoView520 = (TextView) findViewById(R.id.profile_text_info_52_0);
		if (user.importantReason != null && !user.importantReason.equals("") && !user.importantReason.equals("null")) {
			infoView520.setText(user.importantReason); // 重要原因
		} else {
			findViewById(R.id.profile_row_important_reason).setVisibility(View.GONE);
		}

		TextView infoView530 = (TextView) findViewById(R.id.profile_text_info_53_0); //院校信息
		// Loads the university JSON asset each time this runs, keyed by the id as a string.
		JSONObject collegeInfo = StreamUtils.loadJsonAsset(context, "university_array.txt");
		// An id of 0 hides the row. A non-zero id with no matching key throws JSONException, which
		// is logged and leaves the view's text unchanged.
		if (user.university != 0) {
			try {
				String university = collegeInfo.getString(String.valueOf(user.university));
				// 不能确定collegeInfo中肯定存在此大学信息
				infoView530.setText(university);
			} catch (JSONException jsonexception) {
				logger.error("split data has error : ", jsonexception);
			}
		} else {
			findViewById(R.id.profile_row_university).setVisibility(View.GONE);
		}

		// show a hint in sections whose rows are all hidden
		LinearLayout tagLayout = (LinearLayout) findViewById(R.id.profile_cyvaza_tag);
		LinearLayout appearanceShape = (LinearLayout) findViewById(R.id.profile_appearance_shape);
		LinearLayout workLife = (LinearLayout) findViewById(R.id.profile_work_life);

		addViewIfNoneVisible(tagLayout, getLayoutInflater().inflate(R.layout.hintview, null));
		addViewIfNoneVisible(appearanceShape, getLayoutInflater().inflate(R.layout.hintview, null));
		addViewIfNoneVisible(workLife, getLayoutInflater().inflate(R.layout.hintview, null));

		// Closes the loading dialog that onCreate and refresh opened. The safe wrapper covers the
		// case where it is not showing.
		dismissDialogSafely(23);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // With no data, the call goes to the superclass. With data, requestCode and resultCode are
        // ignored, "sended" (default true) replaces matchSent, and the match button is disabled if
        // a request was sent.
        if (dataIntent == null) {
            super.onActivityResult(requestCode, resultCode, dataIntent);
            return;
        } else {
            matchSent = dataIntent.getBooleanExtra("sended", true);
            matchOkButton.setEnabled(!matchSent);
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns result code 100 with "position" and with "sended" set to the inverse of
        // matchSent, so it is true when no request was sent.
        Intent intent = new Intent();
        intent.putExtra("sended", !matchSent);
        intent.putExtra("position", position);
        setResult(100, intent);
        super.onBackPressed();
    }

    @Override
	public void onClick(View view) {
		// The checks are separate ifs, and because the view ids differ, only one branch runs per
		// click. Expanding removes the line cap, and collapsing restores three lines.
		if (view.getId() == R.id.btn_expand_switcher) {
			if (!descExpanded) {
				descriptionText.setMaxLines(Integer.MAX_VALUE);
				descExpanded = true;
				expandButton.setBackgroundResource(R.drawable.collapse);
			} else {
				descriptionText.setMaxLines(3);
				descExpanded = false;
				expandButton.setBackgroundResource(R.drawable.expand);
			}
		}
		if (view.getId() == R.id.profile_button_mail) {
			openMailSend();
		}
		if (view.getId() == R.id.profile_button_match_ok) {
			if (loginUid == null) {
				showDialog(0);
				return;
			}
			UserInfo userLocal = loginManager.getCurrentUser();
			String isfirst = userLocal.isFirstLaunch;
			String notify = userLocal.notifyThisLogin;
			// Calls sendDailyLuck when isFirstLaunch is non-null and isFirstLaunch or
			// notifyThisLogin is not "true". For example, "false" sends. A null isFirstLaunch, or
			// both set to "true", opens dialog 25. notifyThisLogin must be non-null whenever
			// isFirstLaunch is "true".
			if (isfirst != null
					&& (!isfirst.equals("true") || !notify.equals("true"))) {
				sendDailyLuck();
				return;
			} else {
				showDialog(25);
				return;
			}
		}
		if (view.getId() == R.id.profile_button_recommend) {
			showDialog(7);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.profileactivity);

		progressLayout = (LinearLayout) findViewById(R.id.detailinfo_progressbar);
		progressLayout.setOnTouchListener(new NoTouchListener(this));
		imageLoader = ImageCache.getInstance();
		user = new MatchProfile();

		// The intent must carry extras. uid and sex are the only profile fields known before the
		// info response arrives.
		Bundle extras = getIntent().getExtras();
		user.uid = extras.getString("uid");
		user.sex = extras.getString("sex");
		sourceFrom = extras.getInt("src");
		profileSrc = extras.getInt("profileSrc");
		matchSrc = extras.getInt("matchSrc");
		position = extras.getInt("position");
		matchEnabled = extras.getBoolean("isMatchBtnEnable", true);
		matchSent = !matchEnabled;

        // The viewer's id is taken only when a user is signed in. The distance bar is hidden when
        // viewers open their own profile.
        if (loginManager != null && loginManager.getCurrentUser() != null) {
			loginUid = loginManager.getCurrentUser().userId;
			if (loginUid.equals(user.uid)) {
				findViewById(R.id.distance_bar).setVisibility(View.GONE);
			}
			
			if(loginManager.getCurrentUser().sex.equals("m")) {
				femaleDefaultBitmap = imageLoader.getResourceBitmap(context, "femaleDefault", R.drawable.default_female_portrait_loading_big);
			} else {
				maleDefaultBitmap = imageLoader.getResourceBitmap(context, "maleDefault", R.drawable.default_male_portrait_loading_big);
			}
			
		} else {
			defaultBitmap = imageLoader.getResourceBitmap(context, "default", R.drawable.default_portrait);
		}

		// Both placeholders are loaded here whatever the viewer's sex, so they are always set
		// after onCreate. defaultBitmap is set only when no user is signed in.
		femaleDefaultBitmap = imageLoader.getResourceBitmap(this.context, "femaleDefault",
                        R.drawable.default_female_portrait_loading_big);
        maleDefaultBitmap = imageLoader.getResourceBitmap(this.context, "maleDefault",
                                R.drawable.default_male_portrait_loading_big);
				
		// Both request objects report to this activity's handler, and this must happen before any
		// luck send.
		photoLoader.setHandler(handler);
		
		dataCallback.setHandler(handler);
		smsPayDialog = new SmsPayDialog(context);
		expandButton = (Button) findViewById(R.id.btn_expand_switcher);
		descriptionText = (EllipsizingTextView) findViewById(R.id.profile_text_info_8);
		expandButton.setOnClickListener(this);
		photoGallery = (Gallery) findViewById(R.id.profile_gallery);
		// The gallery stays hidden until setupGallery shows it.
		photoGallery.setVisibility(View.GONE);

		int screenWidth = StreamUtils.getScreenWidth(this);
		int screenHeight = StreamUtils.getScreenHeight(this);
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;
		headImage = (ImageView) findViewById(R.id.profile_head_image);
		// This local variable shadows the field, so the field stays null and showDefaultPortrait
		// later decodes its own fallback.
		Bitmap portraitBitmap;
		// A null sex uses the neutral portrait, "f" uses the female one, and anything else uses
		// the male one. The corners are then rounded with radius 5.
		if(null == user.sex) {
			portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_portrait);
		} else if(user.sex.equals("f")) {
			portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_female_portrait_loading_big);
		} else {
			portraitBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_male_portrait_loading_big);
		}
		portraitBitmap = StreamUtils.roundCorners(portraitBitmap, 5F);
		headImage.setImageBitmap(portraitBitmap);
		mailButton = (Button) findViewById(R.id.profile_button_mail);
		mailButton.setOnClickListener(this);
		matchOkButton = (Button) findViewById(R.id.profile_button_match_ok);
		matchOkButton.setEnabled(matchEnabled);
		matchOkButton.setOnClickListener(this);
		Button recommendBtn = (Button) findViewById(R.id.profile_button_recommend);
		recommendBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.profile_activity_title);
		// The loading dialog opens before the requests and is closed at the end of
		// fillProfileInfo.
		showDialog(23);
		infoRequestId = requestService.parseText(this,
                        new String[] {
                                "uic/infoquery.php?",
                                MatchHelper.buildUserInfoParams(screenHeight,
                                        user.uid, null) }, "REQUEST_TYPE_DATA",
                        "SERVER_TYPE_NORMAL");
		StringBuffer photoListRequest = new StringBuffer("");
		// Two query forms: an anonymous viewer sends access=0 with no uid, and a signed-in viewer
		// sends access=1 with its uid and ifself=0.
		if (loginUid == null) {
			photoListRequest.append("looked_uid=");
			photoListRequest.append(user.uid);
			photoListRequest.append("&type=");
			photoListRequest.append("photo");
			photoListRequest.append("&access=");
			photoListRequest.append("0");
			photoListRequest.append("&clientid=").append(paramService.getValue("clientID"));
			photoListRequest.append("&screenwidth=").append(StreamUtils.getScreenWidth(this));
		} else {
			photoListRequest.append("looked_uid=");
			photoListRequest.append(user.uid);
			photoListRequest.append("&type=");
			photoListRequest.append("photo");
			photoListRequest.append("&access=");
			photoListRequest.append("1");
			photoListRequest.append("&uid=");
			photoListRequest.append(loginUid);
			photoListRequest.append("&ifself=");
			photoListRequest.append(0);
			photoListRequest.append("&clientid=").append(paramService.getValue("clientID"));
			photoListRequest.append("&screenwidth=").append(StreamUtils.getScreenWidth(this));
		}
		// Saved so that the refresh menu item sends exactly this photo list request again.
		photoRequestPath = "photo/http_get.php?";
		photoRequestUrl = photoListRequest.toString();
		photoListRequestId = requestService.parseText(this, new String[] {
                        photoRequestPath, photoListRequest.toString() }, "REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		new LastLoginRequest(user.uid, handler).requestLastLogin();
	}

    @Override
    protected Dialog onCreateDialog(int dialogCode) {
        switch (dialogCode) {
        default:
            return null;

        case 2:
            return (new android.app.AlertDialog.Builder(context))
                    .setTitle(R.string.alert_black_list_user_title)
                    .setMessage(R.string.alert_black_list_user_msg)
                    .setPositiveButton(R.string.confirm, new FinishClickListener(this))
                    .create();

        case 6:
            return (new android.app.AlertDialog.Builder(this))
                    .setTitle(R.string.dialog_be_blocked_title)
                    .setMessage(R.string.dialog_be_blocked_msg)
                    .setPositiveButton(R.string.mail_send_text_error_confirm,
                            new ProfileDialogCancelListener(this)).create();

        case 23:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(
                    R.string.dialog_data_reading));
            return progressDialog;

        // Both buttons get the same "is_notify_today" checkbox, so each listener reads its state
        // when clicked.
        case 3:
            View dlgView = getLayoutInflater().inflate(
                    R.layout.sendluck_confirm, null);
            CheckBox checkBox = (CheckBox) dlgView
                    .findViewById(R.id.is_notify_today);

            return (new android.app.AlertDialog.Builder(this))
                    .setView(dlgView)
                    .setPositiveButton(R.string.match_text_preluck3,
                            new SendLuckListener(this, checkBox))
                    .setNegativeButton(R.string.match_text_preluck4,
                            new DateConfirmListener(this, checkBox)).create();

        case 22:
            ProgressDialog progressDialog1 = new ProgressDialog(this);
            progressDialog1.setMessage(getResources()
                    .getString(R.string.dialog_sending));
            return progressDialog1;

        // Returns the single SmsPayDialog built in onCreate, so showDialog(4) before onCreate
        // would return null.
        case 4:
            return smsPayDialog;

        case 21:
            ProgressDialog progressDialog2 = new ProgressDialog(this);
            progressDialog2.setMessage(getResources()
                    .getString(R.string.dialog_data_reading));
            return progressDialog2;

        case 25:
            View luckSet = getLayoutInflater().inflate(
                    R.layout.custom_luckcontent_prompt_box, null);
            CheckBox checkBox1 = (CheckBox) luckSet
                    .findViewById(R.id.is_notify_this_login);

            return (new android.app.AlertDialog.Builder(this))
                    .setView(luckSet)
                    .setPositiveButton(
                            R.string.dialog_setting_match_msg_now,
                            new ProfileLuckSettingsListener(this, checkBox1))
                    .setNegativeButton(R.string.match_text_preluck4,
                            new NotifyToggleListener(this, checkBox1)).create();

        // The login prompt used by every action that needs a signed-in viewer, with login,
        // register and cancel buttons.
        case 0:
            return (new android.app.AlertDialog.Builder(this))
                    .setTitle(R.string.error_unlogin_warning_title)
                    .setMessage(R.string.error_unlogin_warning)
                    .setPositiveButton(R.string.dialog_btn_login,
                            new ProfileLoginListener(this))
                    .setNeutralButton(R.string.dialog_btn_register,
                            new ProfileRegisterListener(this))
                    .setNegativeButton(R.string.dialog_btn_cancel,
                            new ProfileDialogDismissListener(this)).create();

        case 20:
            ProgressDialog progressDialog3 = new ProgressDialog(this);
            progressDialog3.setMessage(getResources().getString(
                    R.string.dialog_luck_send));
            return progressDialog3;

        // Email and SMS recommendation share one RecommendClickListener created in the instance
        // initializer.
        case 7:
            View recomView = getLayoutInflater().inflate(
                    R.layout.recommend_type, null);
            Button emailButton = (Button) recomView
                    .findViewById(R.id.btn_recommend_by_email);
            Button smsButton = (Button) recomView
                    .findViewById(R.id.btn_recommend_by_sms);
            emailButton.setOnClickListener(this.recommendClickListener);
            smsButton.setOnClickListener(this.recommendClickListener);

            return (new android.app.AlertDialog.Builder(this))
                    .setTitle(R.string.profile_recommend_to_friends)
                    .setView(recomView).create();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the menu before inflating, so the items are not added twice. Returning true shows
        // the menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = true;
        imageLoader.bitmapRefs.clear();
        imageLoader.simpleCache.clear();
        MatchUtils.recycleView(findViewById(R.id.profile_info));
        recycleBitmaps(photoBitmaps);
        recycleBitmaps(MatchHelper.getBitmapList());
        Runtime.getRuntime().gc();
        System.gc();
        receiverService.removeListener(this, "com.cyvaza.http.ConnectionError");
        String uid;
        // The for loop's update clause cancels each uid after the body reads it, so every entry in
        // requestSet is cancelled once.
        for (Iterator iterator = requestSet.iterator(); iterator.hasNext(); AppServices
                .getInstance().getSession().cancel(uid, this))
            uid = (String) iterator.next();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case R.id.item_match_refresh:
			showDialog(23);
			infoRequestId = requestService.parseText(this,
					new String[] {
							"uic/infoquery.php?",
							MatchHelper.buildUserInfoParams(
									StreamUtils.getScreenHeight(context),user.uid,null) },
					"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
			photoListRequestId = requestService.parseText(this, new String[] {
                    photoRequestPath, photoRequestUrl },
									"REQUEST_TYPE_DATA",
									"SERVER_TYPE_NORMAL");
			new LastLoginRequest(user.uid, handler).requestLastLogin();
			if (photoBitmaps != null) {
				for (int i = 0; i < photoBitmaps.size(); i++) {
					photoBitmaps.set(i, null);
				}
			}
			break;
		}
		return true;
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume this hides the progress overlay, registers for connection errors and
        // points the image cache at this handler.
        progressLayout.setVisibility(View.GONE);
        receiverService.addListener(this, "com.cyvaza.http.ConnectionError");
        resumed = true;
        imageLoader.setHandler(handler);
        imageLoader.setDownsample(false);
        // Posts message 5 only after setupGallery has created the adapter.
        if (mProfileGalleryAdapter != null) {
            handler.sendEmptyMessage(5);
        }
        // The portrait is requested again when a URL is known and the default has not been shown.
        if (!defaultShown && currentPhotoUrl != null) {
            InputStream inputstream = httpService.getStream(currentPhotoUrl, this,
                            "REQUEST_TYPE_DIRECT");
            if (inputstream != null) {
                handleStream(currentPhotoUrl, inputstream);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity as no longer resumed. onResume sets the flag back.
        resumed = false;
    }
}
