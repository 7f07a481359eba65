/*
 * Shows the signed-in user's profile photos in a grid and lets the user view, add and delete them.
 * The photo list, uploads and deletes go through requestManager.parseText, which returns a token
 * per request. onResponse matches each reply's token against listToken, uploadToken or
 * deleteToken, reads the whole body and posts it as message 1, 3 or 5 to the matching Handler. The
 * grid's last position is always the add-photo tile, not a photo. Camera or gallery input comes
 * back through onActivityResult and the confirmation dialogs. The connection-error listener is
 * added in onResume and removed in onPause.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.match.MatchHelper;
import com.cyvaza.activity.match.ProfilePhotoGalleryActivity;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.data.ImageLoader;
import com.cyvaza.service.data.StorageUtils;
import com.cyvaza.service.data.StreamHandler;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.resource.StringLookup;
import com.cyvaza.util.BitmapCache;
import com.cyvaza.util.StreamUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProfilePhotoActivity extends Activity implements OnItemClickListener, OnItemLongClickListener,
		EventListener, StreamHandler, ResponseListener {
	/**
	 * Holds a captured or cropped bitmap while upload dialog 1 asks for confirmation;
	 * handleCapturedBitmap sets it just before showing that dialog.
	 */
	protected Bitmap pendingBitmap;
	protected View progressBar;
	protected TextView progressMessage;
	protected GridView photoGrid;
	protected Context context;
	/**
	 * Every position is a URL, and the final entry stands for the add-photo tile, so
	 * loadPhotoInto, onItemClick and deleteSelectedPhoto all treat index size()-1 specially.
	 */
	protected ArrayList photoUrls;
	protected ListView contextList;
	protected PhotoGridAdapter photoListAdapter;
	/**
	 * Built once in onCreate and reused by reloadPhotoList, so a reload before onCreate would
	 * dereference null here and in progressBar.
	 */
	protected StringBuffer queryParams;
	protected BitmapCache imageCache;

	protected UserStore userSession;
	protected UserInfo currentUser;

	protected ResultHandler requestManager;
	protected EventBus eventRegistry;
	protected Logger logger;
	protected StringLookup configStore;
	protected ImageLoader imageLoader;
	protected PhotoCaptureHelper photoPicker;

	/**
	 * Tokens returned by parseText; onResponse compares incoming tokens with equals against these
	 * to choose a handler.
	 */
	protected Object listToken;
	protected Object uploadToken;
	protected int screenWidth, screenHeight, halfScreenWidth, halfScreenHeight;
	/**
	 * bitmaps is indexed by the positions stored in bitmapIndexes (URL to Integer), and set()
	 * needs the list already sized to cover each index. loadedUrls records which stream tokens
	 * already produced a bitmap.
	 */
	protected ArrayList bitmaps;
	protected Map bitmapIndexes;
	protected Map loadedUrls;
	protected int pendingIndex;
	/**
	 * -1 means no grid item is selected; onItemLongClick sets it and deleteSelectedPhoto reads it.
	 */
	protected int selectedPosition;

	/**
	 * Each handler receives what 0 on a connection error plus its own codes: 1 and 2 for the list,
	 * 3 and 6 for uploads, 5 for deletes.
	 */
	protected Handler deleteHandler;
	private Object deleteToken;
	protected Handler listHandler;
	protected Handler uploadHandler;

	/**
	 * Logs under the gallery activity's class name rather than this class.
	 */
	protected Logger galleryLogger = LoggerFactory.getLogger(ProfilePhotoGalleryActivity.class);

	/**
	 * Services come from the AppServices singleton at construction, before onCreate, so
	 * currentUser must already be available when the activity is instantiated.
	 */
	public MyProfilePhotoActivity() {
		this.context = this;
		this.photoUrls = new ArrayList();
		this.imageCache = new BitmapCache();

		this.userSession = AppServices.getInstance().getConfigManager();
		this.currentUser = userSession.getCurrentUser();

		this.requestManager = AppServices.getInstance().getMessageRouter();
		this.eventRegistry = AppServices.getInstance().getEventBus();
		this.logger = LoggerFactory.getLogger(getClass());
		this.configStore = AppServices.getInstance().getStringLookup();
		this.imageLoader = AppServices.getInstance().getSession();
		this.photoPicker = new PhotoCaptureHelper();

		this.bitmaps = new ArrayList();
		this.loadedUrls = new HashMap();

		this.bitmapIndexes = new HashMap();
		this.pendingIndex = 0;
		this.selectedPosition = -1;

		deleteHandler = new PhotoDeleteHandler(this);
		uploadHandler = new PhotoUploadHandler(this);
		listHandler = new PhotoListHandler(this);
	}

	/**
	 * Replaces bitmaps and bitmapIndexes with fresh objects instead of clearing them, and stores
	 * the new list token. A reply to an older list request then no longer equals listToken and is
	 * not routed to listHandler.
	 */
	final void reloadPhotoList() {
		if (photoUrls != null)
			photoUrls.clear();
		bitmaps = new ArrayList();
		bitmapIndexes = new HashMap();

		progressBar.setVisibility(View.VISIBLE);
		progressMessage.setText(R.string.dialog_data_reading);
		listToken = requestManager.parseText(this, new String[] { "photo/http_get.php", queryParams.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	// Returns the last run of digits in the file name of the photo URL
	protected String extractPhotoId(String photoUrlStr) {
		String pid = null;
		// The end index stops at the last dot, and the while loop keeps only the
		// final run of digits. A name with no dot gives a negative end index and throws
		// StringIndexOutOfBoundsException. A name with no digits returns null.
		String filename = photoUrlStr.substring(photoUrlStr.lastIndexOf("/") + 1, photoUrlStr.lastIndexOf("."));

		// For example, ".../user_12_3456.jpg" gives the file name "user_12_3456"; find() matches
		// "12" and then "3456", so "3456" is returned.
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(filename);
		while (m.find()) {
			pid = m.group(1);
		}
		return pid;
	}

	/**
	 * Requests the stream for every URL with this activity as the stream handler, then closes
	 * whatever is returned at once. An empty list returns immediately.
	 */
	protected void preloadPhotos() {
		if (photoUrls.size() == 0)
			return;
		Iterator it = photoUrls.iterator();
		while (it.hasNext()) {
			String url = (String) it.next();
			StreamUtils.closeQuietly(imageLoader.getStream(url, this, "REQUEST_TYPE_DIRECT"));
		}
	}

	/**
	 * Empty here. loadPhotoInto and handleStream call it with a bitmap's index after storing it,
	 * so an override can redraw that item.
	 */
	public void refreshItem(int index) {

	}

	/**
	 * Draws one grid cell. On a cache hit it reuses the bitmap; otherwise it asks imageLoader for
	 * the stream, decodes it and caches it. A null stream shows a loading portrait chosen by the
	 * user's sex. Each URL must have an entry in bitmapIndexes, or unboxing the missing Integer
	 * throws.
	 */
	public void loadPhotoInto(int position, ImageView pictureView) {
		String url = (String) photoUrls.get(position);
		Bitmap bmp = imageCache.get(url);

		// The URL is read before this check, so photoUrls must hold an entry even for the
		// add-photo tile.
		if (position == photoUrls.size() - 1) {
			pictureView.setImageResource(R.drawable.add_photo);
		} else {

			if (bmp != null) {
				pictureView.setImageBitmap(bmp);
				bitmaps.set(((Integer) bitmapIndexes.get(url)).intValue(), bmp);
				refreshItem(((Integer) bitmapIndexes.get(url)).intValue());
			} else {
				InputStream is = imageLoader.getStream(url, this, "REQUEST_TYPE_DIRECT");

				if (is != null)
					try {
						bmp = BitmapFactory.decodeStream(is);
						pictureView.setImageBitmap(bmp);
						imageCache.put(url, bmp);
						bitmaps.set(((Integer) bitmapIndexes.get(url)).intValue(), bmp);
						refreshItem(((Integer) bitmapIndexes.get(url)).intValue());
					} finally {
						StreamUtils.closeQuietly(is);
					}
				else
					pictureView
							.setImageBitmap(currentUser.sex.equals("m") ? BitmapFactory.decodeResource(getResources(),
									R.drawable.default_male_portrait_loading_big) : BitmapFactory.decodeResource(
									getResources(), R.drawable.default_female_portrait_loading_big));
			}

			// Publishes the whole list after each load so MatchHelper sees the latest bitmaps.
			MatchHelper.setBitmapList(bitmaps);
		}
	}

	/**
	 * A null bitmap only shows the upload-failed toast. A non-null one is kept in pendingBitmap
	 * for upload dialog 1.
	 */
	public void handleCapturedBitmap(Bitmap bmp) {

		if (bmp == null) {
			if (currentUser.sex.equals("m")) {
				BitmapFactory.decodeResource(getResources(), R.drawable.default_male_portrait_fail);
			} else {
				BitmapFactory.decodeResource(getResources(), R.drawable.default_female_portrait_fail);
			}
			Toast.makeText(this, R.string.photo_upload_failed, Toast.LENGTH_LONG).show();
		} else {

			pendingBitmap = bmp;
			showDialog(1);
		}
	}

	/**
	 * Asks the system crop action for a 240:320 (3:4) frame scaled to 360x480. return-data makes
	 * the result arrive as the "data" extra, and request code 3 matches the crop branch in
	 * onActivityResult.
	 */
	public void cropImage(android.net.Uri datauri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(datauri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 240);
		intent.putExtra("aspectY", 320);
		intent.putExtra("outputX", 360);
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Rewrites the image file in place after correcting its EXIF rotation. Decoding is bounded to
	 * 640 by 640. A failed decode or rotation sends message 6 to uploadHandler and leaves the file
	 * untouched.
	 */
	protected void resizeAndSave(File imageFile) {
		if (imageFile != null) {
			Bitmap bigBitmap = null;
			FileOutputStream out = null;
			Matrix matrix = new Matrix();
			matrix.setRotate(readExifRotation(imageFile.toString()));

			try {
				if ((bigBitmap = StreamUtils.decodeScaledFile(imageFile.getAbsolutePath(), 640, 640)) == null) {
					uploadHandler.sendEmptyMessage(6);
					return;
				}
				bigBitmap = Bitmap.createBitmap(bigBitmap, 0, 0, bigBitmap.getWidth(), bigBitmap.getHeight(), matrix,
						true);
			} catch (Exception e) {
				uploadHandler.sendEmptyMessage(6);
				e.printStackTrace();
				return;
			}
			String ext = getFileExtension(imageFile);
			CompressFormat format;

			// The extension picks the output format: jpeg or jpg is written as JPEG and bmp as
			// PNG. Any other extension returns before the file is opened, so it is left unchanged.
			if (ext.equalsIgnoreCase("JPEG") || ext.equalsIgnoreCase("JPG")) {
				format = CompressFormat.JPEG;
			} else if (ext.equalsIgnoreCase("bmp")) {
				format = CompressFormat.PNG;
			} else {
				return;
			}

			try {
				out = new FileOutputStream(imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// 0x64 is quality 100, the top of compress's 0 to 100 range.
			bigBitmap.compress(format, 0x64, out);
			StreamUtils.closeQuietly(out);
			if (bigBitmap.isRecycled()) {
				bigBitmap.recycle();
			}
		}
	}

	/**
	 * setResult runs first for every token. The body is joined line by line without line breaks,
	 * so "a\nb" arrives as "ab". The three checks are separate ifs, one per stored token.
	 */
	@Override
	public void onResponse(Object token, InputStream is) throws IOException {
		requestManager.setResult(token);

		if (token.equals(listToken)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;

			while ((line = in.readLine()) != null)
				sb.append(line);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = sb.toString();
			listHandler.sendMessage(msg);
		}

		if (token.equals(uploadToken)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;

			while ((line = in.readLine()) != null)
				sb.append(line);
			Message msg = new Message();
			msg.what = 3;
			msg.obj = sb.toString();
			uploadHandler.sendMessage(msg);
		}

		if (token.equals(deleteToken)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line;

			while ((line = in.readLine()) != null)
				sb.append(line);
			Message msg = new Message();
			msg.what = 5;
			msg.obj = sb.toString();
			deleteHandler.sendMessage(msg);
		}
	}

	/**
	 * A connection error sends what 0 to all three handlers, since any of the three requests may
	 * be in flight.
	 */
	@Override
	public void onEvent(Object source, String name) {
		if (name.equals("com.cyvaza.http.ConnectionError")) {
			uploadHandler.sendEmptyMessage(0);
			listHandler.sendEmptyMessage(0);
			deleteHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Maps EXIF orientation 6 to 90 degrees, 3 to 180 and 8 to 270. A missing tag, any other value
	 * or an IOException gives 0, so the image is not rotated.
	 */
	protected int readExifRotation(String filename) {
		try {
			ExifInterface exif = new ExifInterface(filename);
			String orie = exif.getAttribute("Orientation");
			switch (orie == null ? 0 : Integer.parseInt(orie)) {
			case 6:
				return 90;

			case 3:
				return 180;

			case 8:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the lowercased text after the last dot, for example "photo.JPG" gives "jpg". A
	 * leading dot (".hidden"), a trailing dot ("name.") or no dot gives "", never null.
	 */
	public String getFileExtension(File f) {
		String ext = null;

		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}

		if (ext == null) {
			ext = "";
		}

		return ext;
	}

	/**
	 * Does nothing when nothing is selected or the add-photo tile is selected. Otherwise it sends
	 * uid, type and the photo id parsed from the URL, and the reply reaches deleteHandler as
	 * message 5 through deleteToken.
	 */
	protected void deleteSelectedPhoto() {
		if (selectedPosition != -1) {
			if (selectedPosition < photoUrls.size() - 1) {
				String url = (String) photoUrls.get(selectedPosition);
				String pid = extractPhotoId(url);
				StringBuffer params = new StringBuffer();
				params.append("uid=").append(currentUser.userId).append("&type=photo").append("&pid=").append(pid);
				progressBar.setVisibility(View.VISIBLE);
				progressMessage.setText(R.string.deleting);
				deleteToken = requestManager.parseText(this,
						new String[] { "photo/http_delete.php?", params.toString() },
						"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
			}
		}
	}

	/**
	 * Sends message 2 to listHandler for every stream, even one that fails to decode. A token
	 * whose string is already in loadedUrls is ignored, so each URL stores at most one bitmap.
	 * bitmapIndexes is looked up with the token object itself, so its keys must equal the tokens.
	 */
	@Override
	public void handleStream(Object token, InputStream is) {
		listHandler.sendEmptyMessage(2);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		if ((bitmap == null) || (loadedUrls.containsKey(token.toString()))) {
			return;
		}
		loadedUrls.put(token.toString(), "1");
		bitmaps.set(((Integer) bitmapIndexes.get(token)).intValue(), bitmap);
		MatchHelper.setBitmapList(bitmaps);
		refreshItem(((Integer) bitmapIndexes.get(token)).intValue());
	}

	/**
	 * photoPicker gets the result first; a file it returns goes to PhotoFileTask. Otherwise only a
	 * crop result (request 3) with data is handled, and its "data" bitmap, possibly null, is
	 * passed to handleCapturedBitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File photo = photoPicker.handleCaptureResult(requestCode, resultCode, data);

		if (photo != null)
			new PhotoFileTask(this).execute(new File[] { photo });
		else if ((requestCode == 3) && (data != null)) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photot = (Bitmap) extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				if (photot != null)
					photot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 75, stream);
				handleCapturedBitmap(photot);
				if (photot != null)
					this.logger.info("photot width=" + photot.getWidth() + " height=" + photot.getHeight());
			}
		}
	}

	/**
	 * Does nothing but show a toast without a mounted SD card. Item ids 0 and 1 match the camera
	 * and gallery entries added in onCreateContextMenu. It always returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		if (!StorageUtils.isSdCardMounted())
			Toast.makeText(context, R.string.alert_no_sdcard, Toast.LENGTH_SHORT).show();
		else {
			switch (menuitem.getItemId()) {
			case 0:
				photoPicker.capturePhoto();
				break;

			case 1:
				photoPicker.pickImage();
				break;
			}
		}
		return true;
	}

	/**
	 * Order matters: the views and screen metrics must exist before queryParams is built and the
	 * first list request is sent. photoPicker is given uploadHandler here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofilephotoactivity);
		progressBar = findViewById(R.id.progressbar);
		progressMessage = (TextView) findViewById(R.id.progress_msg);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		halfScreenWidth = screenWidth / 2;
		halfScreenHeight = screenHeight / 2;
		this.photoPicker.setActivity(this);
		this.photoPicker.setHandler(uploadHandler);
		contextList = (ListView) findViewById(R.id.my_profile_context_list);
		photoGrid = (GridView) findViewById(R.id.myprofile_photo_gridView);
		photoGrid.setOnItemClickListener(this);
		photoGrid.setOnItemLongClickListener(this);
		findViewById(R.id.myprofile_upload_photo_hint).setOnClickListener(new OpenUploadGuideListener(this));
		queryParams = new StringBuffer();

		// With userId 42, clientID c and width 720 this gives
		// "?looked_uid=42&type=photo&access=1&uid=42&ifself=1&clientid=c&screenwidth=720".
		queryParams.append("?looked_uid=");
		queryParams.append(currentUser.userId);
		queryParams.append("&type=");
		queryParams.append("photo");
		queryParams.append("&access=");
		queryParams.append("1");
		queryParams.append("&uid=");
		queryParams.append(currentUser.userId);
		queryParams.append("&ifself=");
		queryParams.append(1);
		queryParams.append("&clientid=").append(configStore.getValue("clientID"));
		queryParams.append("&screenwidth=").append(screenWidth);
		progressBar.setVisibility(View.VISIBLE);
		progressMessage.setText(R.string.dialog_data_reading);
		listToken = requestManager.parseText(this, new String[] { "photo/http_get.php", queryParams.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		// The context menu is attached to contextList, and openContextMenu(contextList) elsewhere
		// opens it.
		registerForContextMenu(contextList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuinfo) {
		super.onCreateContextMenu(menu, view, menuinfo);
		menu.setHeaderTitle(R.string.choose_photo_source);
		menu.add(0, 0, 0, R.string.upload_photo_from_camera).setIcon(R.drawable.icon_camera);
		menu.add(0, 1, 0, R.string.upload_photo_from_gallery).setIcon(R.drawable.icon_local_pic);
	}

	/**
	 * Id 1 is the upload confirmation, 2 the long-press option list from gallery_func_list and 3
	 * the delete confirmation. Other ids fall through to the superclass, which returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;

		switch (id) {
		case 1:
			d = new android.app.AlertDialog.Builder(context)
					.setTitle(R.string.photo_upload)
					.setPositiveButton(R.string.upload,
							new PhotoUploadConfirmListener(this))
					.setNegativeButton(R.string.cancel, new DialogCancelListener(this))
					.create();
			break;

		case 2:
			String options[] = getResources().getStringArray(R.array.gallery_func_list);
			d = new android.app.AlertDialog.Builder(context).setItems(options,
					new PhotoOptionsListener(this)).create();
			break;

		case 3:
			d = new android.app.AlertDialog.Builder(context)
					.setTitle(R.string.photo_gallery_delete)
					.setMessage(R.string.photo_gallery_delete_confirm)
					.setPositiveButton(R.string.delete,
							new PhotoRetryListener(this))
					.setNegativeButton(R.string.cancel, new DialogDismissListener(this))
					.create();
			break;
		}
		if (d != null) {
			return d;
		} else {
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.my_profile_photo_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After super.onDestroy it requests a GC and then requests every photo URL again through
	 * preloadPhotos.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		preloadPhotos();
	}

	/**
	 * Tapping the last tile opens the photo-source menu. Any other tile opens the gallery at that
	 * index with the full URL list and the user's sex, id and nickname.
	 */
	@Override
	public void onItemClick(AdapterView parent, View item, int position, long id) {
		if (position == photoUrls.size() - 1) {
			openContextMenu(contextList);
		} else {
			Intent intent = new Intent(this, ProfilePhotoGalleryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("selected_index", position);
			bundle.putStringArrayList("photo_urls", photoUrls);
			bundle.putString("sex", currentUser.sex);
			bundle.putString("uid", currentUser.userId);
			bundle.putString("nick_name", currentUser.nickname);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View item, int position, long id) {
		this.logger.debug("onItemLongClick");
		// deleteSelectedPhoto reads this position later. The initial value -1 means nothing is
		// selected. Returning true consumes the event.
		selectedPosition = position;
		showDialog(2);
		return true;
	}

	/**
	 * Add opens the same source menu as the add tile; refresh reloads the list. Unknown items go
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		switch (item.getItemId()) {
		case R.id.item_my_profile_photo_add:
			openContextMenu(contextList);
			break;

		case R.id.item_my_profile_photo_refresh:
			reloadPhotoList();
			break;

		default:
			processed = super.onOptionsItemSelected(item);
			break;
		}
		return processed;
	}

	/**
	 * Pairs with onResume, so connection errors reach this activity only while it is in the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		eventRegistry.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		eventRegistry.addListener(this, "com.cyvaza.http.ConnectionError");
	}
}
