/*
 * Runs the sign-up screen. The list header holds the email or phone, password and nickname fields,
 * seven profile choices are list rows, and the footer holds the personal note and license
 * checkbox. A row tap opens a picker dialog keyed by the row's position, and each picker answer
 * comes back through onChange, which rewrites that row's RegisterItem and refreshes the adapter.
 * submit validates the fields in a fixed order, stores the profile locally and sends it through
 * RegisterWorker; handleRegisterResult then either reports an error code or saves the login,
 * uploads any avatar and moves on to MyMateSelectionActivity. The avatar goes from the context
 * menu through capture or gallery, EXIF rotation and the system crop to setHeadPhoto, and the
 * upload reply returns through onResponse as a handler message.
 */
package com.cyvaza.activity.register;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.more.MyMateSelectionActivity;
import com.cyvaza.activity.scroller.HeightRangePickerDialog;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.data.StorageUtils;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.service.location.LocationService;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.SettingsStore;
import com.cyvaza.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes four callback roles: row clicks from the list, picker answers from the scroller dialogs,
 * connection-error events from the event bus, and the raw response stream of the avatar upload.
 */
public class RegisterActivity extends Activity implements
		AdapterView.OnItemClickListener, OnChangeListener, EventListener,
		ResponseListener{

	// 需要上传的图片
	Bitmap headBitmap = null;
	// 支持注册的类型。 0：email ;  1：telNum
	int registerType;
	// 是否需要验证
	protected boolean needValid;
	// 验证码
	protected String validationCode;
	// 验证码类型
	protected int validationType;
	// 手机号
	protected String telNum;
	// 是否是email注册
	protected boolean isEmail;
	// save local city parameter
	protected String province;
	/**
	 * City part parsed from the located address by fillLocation; it stays null when the address
	 * has no city part.
	 */
	protected String city;
	
	/**
	 * Set true in onResume and false in onStop.
	 */
	protected boolean visible = true;
	
	protected TextView licenseLink;
	protected CheckBox licenseCheck;

	/**
	 * Seven rows in a fixed order: 0 sex, 1 birthday, 2 area, 3 height, 4 marriage, 5 education, 6
	 * income. A row's index is also its dialog id and the index used by onChange, fillLocation,
	 * submit and saveProfile. A label still equal to the "please choose" string means the row is
	 * unset.
	 */
	protected ArrayList<RegisterItem> items;
	/**
	 * Automatic notification is turned off in onCreate, so every change to a row must be followed
	 * by an explicit notifyDataSetChanged.
	 */
	protected RegisterCellAdapter adapter;
	// list view component
	protected ListView listView;
	/**
	 * Holds the email address, or in phone mode the phone number, which is prefilled and locked.
	 */
	protected EditText mailEdit;
	protected EditText passwordEdit;
	protected EditText nicknameEdit;
	protected EditText personalNoteEdit;

	protected Button submitButton;
	protected Button backButton;
	/**
	 * Assigned in onCreate; field initializers run before that and see null here.
	 */
	protected Context context;
	// item clicked index
	protected int clickedIndex;

	// index field for item
	protected final int sexIndex = 0;
	/**
	 * Row position and dialog id of the birthday row, used by onCreateDialog and the date branch
	 * of onChange.
	 */
	protected final int birthdayIndex = 1;
	protected final int emailIndex = 0;
	protected final int nicknameIndex = 1;
	protected final int passwordIndex = 2;
	protected final int areaIndex = 3;
	protected final int heightIndex = 4;
	protected final int marriageIndex = 5;
	protected final int educationIndex = 6;
	/**
	 * The birth date is kept with a zero-based month (0 is January) and a one-based day. Labels,
	 * saveProfile and the request all add 1 back to the month.
	 */
	protected int year;
	protected int month;
	protected int day;
	
	protected Logger log = LoggerFactory.getLogger(RegisterActivity.class);

	/**
	 * Shown by submit and dismissed by handleRegisterResult; it stays null if showing it failed.
	 */
	protected ProgressDialog progressDialog;
	private DatePickerDialog.OnDateSetListener dateSetListener = new BirthDateSetListener(this);
	// location the user picked as primary area
	protected RegisterItem primaryLocationHolder = new RegisterItem();
	
	/**
	 * onResponse posts here with what 4 (the avatar upload result under key "rtnData") and onEvent
	 * with what 5 (a connection error).
	 */
	protected Handler handler = new RegisterHandler(this);
	/**
	 * Router from the AppServices singleton; parseStream starts the avatar upload and setResult is
	 * called when its response arrives.
	 */
	protected ResultHandler uploader = AppServices.getInstance().getMessageRouter();
	protected LocationService locationHelper = AppServices.getInstance().getLocationHub();
	/**
	 * This activity is registered for connection-error events only between onResume and onStop.
	 */
	protected EventBus connectionMonitor = AppServices.getInstance().getEventBus();
	/**
	 * Created on the first photo-menu choice; until then onActivityResult ignores every result.
	 */
	protected RegisterWorker photoPicker = null;	
	/**
	 * Handle returned by parseStream for the avatar upload; onResponse drops any response whose
	 * task does not equal it.
	 */
	protected Object uploadTask = null;

	/**
	 * Activity 创建
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		// Gives the birthday dialog a starting date before the user ever picks one.
		initBirthday();

		// Copies the last known fix into the helper, so that fillLocation further down has a
		// location to turn into an address.
		if (locationHelper.getLastKnownLocation() != null)
			locationHelper.setLocation(locationHelper.getLastKnownLocation());

		// Needed before fillLocation and the dialogs, which all use context.
		context = this;

		// initialize controls
		RegisterItem sex = new RegisterItem();
		sex.name = getResources().getString(R.string.sex);
		// Every row starts with the same "please choose" resource text; submit compares labels
		// against it to find unset rows.
		sex.label = getResources().getString(R.string.pleashchoose);
		sex.hint = "";
		sex.type = 0;
		sex.level = 0;

		RegisterItem birthday = new RegisterItem();
		birthday.name = getResources().getString(R.string.birthday);
		birthday.label = getResources().getString(R.string.pleashchoose);
		birthday.hint = "";
		birthday.type = 0;
		birthday.level = 0;

		RegisterItem area = new RegisterItem();
		area.name = getResources().getString(R.string.area);
		area.label = getResources().getString(R.string.pleashchoose);
		area.hint = "";
		area.type = 0;
		area.level = 0;

		RegisterItem height = new RegisterItem();
		height.name = getResources().getString(R.string.height);
		height.label = getResources().getString(R.string.pleashchoose);
		height.hint = "";
		// The height row's starting type is looked up from its placeholder label.
		height.type = OptionLookup.getRegisterHeightIndex(this, height.label);
		height.level = 0;

		RegisterItem marrage = new RegisterItem();
		marrage.name = getResources().getString(R.string.marrage_background);
		marrage.label = getResources().getString(R.string.pleashchoose);
		marrage.hint = "";
		marrage.type = 0;
		marrage.level = 0;

		RegisterItem education = new RegisterItem();
		education.name = getResources().getString(R.string.education);
		education.label = getResources().getString(R.string.pleashchoose);
		education.hint = "";
		// Starting type values only; onChange replaces type with the index the picker returns.
		education.type = 2;
		education.level = 0;

		RegisterItem income = new RegisterItem();
		income.name = getResources().getString(R.string.income);
		income.label = getResources().getString(R.string.pleashchoose);
		income.hint = "";
		income.type = 1;
		income.level = 0;
		
		// The order of these adds fixes the row indices that the rest of the class relies on.
		items = new ArrayList<RegisterItem>();
		items.add(sex);
		items.add(birthday);
		items.add(area);
		items.add(height);
		items.add(marrage);
		items.add(education);
		items.add(income);
		// Must run after the rows exist, because it writes the area row (index 2).
		fillLocation();

		listView = (ListView) findViewById(R.id.register_list);
		
		LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
		View headerView = (View)inflater.inflate(R.layout.register_header, null);
		// Adding a header shifts every adapter position by one; onItemClick undoes this shift.
		listView.addHeaderView(headerView);
		
		View personalNote = inflater.inflate(R.layout.register_personal_note, null);
		listView.addFooterView(personalNote);

		mailEdit = (EditText) headerView.findViewById(R.id.register_edit_text_mail);
		passwordEdit = (EditText) headerView
				.findViewById(R.id.register_edit_text_password);
		nicknameEdit = (EditText) headerView
				.findViewById(R.id.register_edit_text_nickname);
		personalNoteEdit = (EditText) personalNote.findViewById(R.id.personal_note);

		licenseCheck = (CheckBox) personalNote.findViewById(R.id.cb_license);
		licenseCheck.setOnCheckedChangeListener(new AgreeCheckedListener(this));
		licenseLink = (TextView) personalNote.findViewById(R.id.link_license);
		licenseLink.setOnClickListener(new OpenLicenseClickListener(this));

		Button headButton = (Button) headerView.findViewById(R.id.register_botton_head_image);
		headButton.setOnClickListener(new RegisterViewClickListener(this));
		// The camera and gallery menu built in onCreateContextMenu is attached to the head-image
		// button.
		this.registerForContextMenu(headButton);

		// 返回按钮
		backButton = (Button) findViewById(R.id.register_botton_back);
		backButton.setOnClickListener(new RegisterActionClickListener(this));
		submitButton = (Button) findViewById(R.id.register_botton_submit);
		submitButton.setOnClickListener(new RegisterNextClickListener(this));

		// 通过手机号注册
		Intent intent = getIntent();
		// A missing extra means email registration; registerType keeps its default of 0 unless
		// phone mode is chosen here.
		isEmail = intent.getBooleanExtra("isEmail", true);

		// Phone mode sets registerType to 1 and sets validationType to 1 when a code is required
		// (the default) or 0 otherwise. The number is shown in the mail field and locked, so
		// submit checks it as a phone number.
		if (!isEmail) {
			registerType = 1;
			telNum = intent.getStringExtra("telNum");
			needValid = intent.getBooleanExtra("needValid", true);
			if (needValid) {
				validationType = 1;
			} else {
				validationType = 0;
			}
			validationCode = intent.getStringExtra("validationCode");
			mailEdit.setText(telNum);
			mailEdit.setEnabled(false);
			mailEdit.setFocusable(false);
		}
		adapter = new RegisterCellAdapter(this, this, items);
		adapter.setNotifyOnChange(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Menu item ids 0 (camera) and 1 (gallery) must match the cases in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.chooseheadpic));
		menu.add(0, 0, 0, getResources().getString(R.string.upload_photo_from_camera)).setIcon(R.drawable.icon_camera);
		menu.add(0, 1, 0, getResources().getString(R.string.upload_photo_from_gallery)).setIcon(R.drawable.icon_local_pic);
	}

	/**
	 * id is the row index passed from onItemClick. The numbers 25, 20, 21 and 17 given to
	 * SinglePickerDialog come back as the mode argument of onChange, where they pick the label
	 * lookup. Activity.showDialog calls this only once per id and reuses the dialog afterwards, so
	 * the starting values are taken from the first opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		
		if(id == 0){
			dialog = new SinglePickerDialog(context, this, this.items.get(0).toSearchCondition(), 25,
		    	    getResources().getStringArray(R.array.profile_sex_array));
		}else if (RegisterActivity.this.birthdayIndex == id) {
			// Month 1 is February. In a year that is not divisible by 4, or is divisible by 100
			// but not by 400, a day above 28 is clamped to 28. For example, 1900-02-29 becomes the
			// 28th, while 2000 is left unchanged.
			if (this.month == 1
					&& (this.year % 4 != 0 || this.year % 100 == 0)
					&& this.year % 400 != 0 && this.day > 28)
				this.day = 28;
			// The scroller receives the day minus one; the default day 1 is passed as 0.
			dialog = new com.cyvaza.activity.scroller.DatePickerDialog(context, this, this.year, this.month,
					this.day - 1);
		} else if (2 == id) { // Area pickup
			dialog = new WorkLocationPickerDialog(context, this, this.items.get(id).toSearchCondition(), 2);
		} else if (3 == id) { // Height
			// The height picker always starts at the 170 entry, not at the row's current value.
			RegisterItem reg = new RegisterItem();
			reg.label = "170";
			reg.type = OptionLookup.getRegisterHeightIndex(context, reg.label);
			dialog = new HeightRangePickerDialog(context, this,
					reg.toSearchCondition(), true);	
		} else if (4 == id) {
			dialog = new SinglePickerDialog(context, this, this.items.get(id).toSearchCondition(), 20, getResources().getStringArray(R.array.profile_reg_marriage_array));
		} else if (5 == id) {
			dialog = new SinglePickerDialog(context, this, this.items.get(id).toSearchCondition(), 21, getResources().getStringArray(R.array.profile_education_array));
		} else if (id == 6) {
			dialog = new SinglePickerDialog(context, this, this.items.get(id).toSearchCondition(), 17, 
					getResources().getStringArray(R.array.profile_income_array));
		}
		return dialog;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Binds the worker to the handler so that its results come back as messages.
		if(photoPicker == null)
			photoPicker = new RegisterWorker(this, handler);
		
		// Without a mounted SD card only a toast is shown and neither camera nor gallery is
		// launched; the menu event is consumed either way.
		if (!StorageUtils.isSdCardMounted()) {
			Toast.makeText(context, R.string.alert_no_sdcard, Toast.LENGTH_SHORT)
			.show();
		}else{
		switch (item.getItemId()) {
		case 0:
			// 从相机拍照
			photoPicker.capturePhoto();
			
			break;
		case 1:
			// 从相册获取照片
			photoPicker.pickImage();
			break;
		}
		}
		return true;
	}

	// 所有打开dialog使用这一个事件
	// id：点击的listview的id
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The header occupies position 0, so the first row arrives as 1 and is decremented to item
		// index 0. A tap on the header gives -1 and a tap on the footer gives 7, and
		// onCreateDialog matches no branch for either.
		pos--;
		this.clickedIndex = pos;
		this.showDialog(this.clickedIndex);
	}

	@Override
	public void onChange(int mode, String tag, int... params) {
		// Every callback first resets the clicked row with params[0] as its type; the tagged
		// branches below then rewrite their own row completely.
		int index = params[0];
		RegisterItem item = this.items.get(this.clickedIndex);
		item.type = index;
		item.hint = "";
		item.level = 0;
		switch (mode) {
		case 25:
			item.label = OptionLookup.getSexText(context, index);
			break;
		case 17:
			// Single pickers return a zero-based index, while the lookups use their own scales.
			// Income index 2 looks up 30, marriage index 0 looks up 1 and education index 3 looks
			// up 40.
			item.label = OptionLookup.getIncomeText(context, (index + 1) * 10);
			break;
		case 20:
			item.label = OptionLookup.getMarriageText(context, index + 1);
			break;
		case 21:
			item.label = OptionLookup.getEducationText(context,
					(index + 1) * 10);
			break;
		}
		adapter.notifyDataSetChanged();
		
		// parse tag var
		if (tag != null && tag.equals("location") && params.length == 2) {
			// Province level
			int type = params[0], level = params[1];
			RegisterItem workLocation = this.items.get(2);
			workLocation.label = LocationLookup.getWorkLocationName(this, type);
			workLocation.type =  type;
			// city
			workLocation.hint = LocationLookup.getWorkLocationNameInCategory(this, type, level, false);
			workLocation.level = level;
			
			// Records the user's own area choice, so that handleRegisterResult prefers it over the
			// located province.
			primaryLocationHolder.label = workLocation.label;
			primaryLocationHolder.type = type;
			
			adapter.notifyDataSetChanged();

		} else if(tag != null && tag.equals("height") && params.length == 1){
			// params[0] is a height index; the label shows the height value looked up from it.
			int selectHeight = params[0];
			RegisterItem item_original = this.items.get(3);
			item_original.label = "" + OptionLookup.getRegisterHeight(this.context, selectHeight);
			item_original.type = selectHeight;
			adapter.notifyDataSetChanged();
		} else if (tag != null && tag.equals("date") && params.length == 3) {
			// The picker's month is one-based and is stored zero-based. For 1990, 5, 20 the stored
			// month is 4 and the label reads 1990-5-20.
			this.day = params[2] ;
			this.month = params[1] - 1;
			this.year = params[0];
			StringBuilder text = new StringBuilder("");
			text.append(this.year).append("-").append(this.month + 1).append("-")
					.append(this.day);
			

			RegisterItem item_original = this.items
					.get(this.birthdayIndex);
			item_original.name = getResources().getString(R.string.birthday);
			item_original.label = text.toString();
			item_original.hint = "";
			item_original.type = 0;
			item_original.level = 0;
			
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 打开相机的按钮事件
	 */
	void openPhotoMenu(View v) {

		// Opens the camera-or-gallery menu registered for the head button in onCreate.
		this.openContextMenu(v);
	}

	protected boolean isBigEnough(Bitmap bmp) {
		// The 110 by 135 minimum matches the aspect ratio requested in cropImage.
		return bmp.getWidth() >= 110 && bmp.getHeight() >= 135;
	}

	/**
	 * 获取文件扩展名
	 * 
	 * @param f
	 * @return
	 */
	public String getFileExtension(File f) {
		// Returns the lowercased text after the last dot. A name with no dot, a dot only at the
		// start (".jpg") or a dot at the end gives "". For example, "a.JPG" gives "jpg".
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
	 * 根据定位查询出所在地区信息的填充
	 */
	public void fillLocation() {

		// Splits the located address string on marker words from the resources and writes the area
		// row. If the country name appears anywhere, the first two characters are dropped. The
		// branches are tried in order: a city marker at index 2, a province marker, an
		// autonomous-region marker, and a special-area marker. Nothing happens without both a
		// location and an address.
		Location loc = locationHelper.getLocation();
		String text = locationHelper.getAddress(loc);

		if (loc != null && text != null) {
			int tmpin = -1;
			if (text.indexOf(getResources().getString(R.string.china)) != -1) {
				text = text.substring(2);
			}
			// 省级部分
			tmpin = text.indexOf(getResources().getString(R.string.provinace));
			// 自治区
			int tmpin2 = text.indexOf(getResources().getString(R.string.zizhierea));
			// 特别行政区
			int tmpin3 = text.indexOf(getResources().getString(R.string.specialarea));

			// With the city marker at index 2, characters 0 and 1 become the province and
			// characters from index 3 up to the district marker become the city. The city is null
			// when there is no district marker after index 3.
			if (text.indexOf(getResources().getString(R.string.city)) == 2) {

				province = text.substring(0, 2);

				int quIndex = text.indexOf(getResources().getString(R.string.qu), 3);
				city = quIndex != -1 ? text.substring(3, quIndex) : null;
				// 如果获取到的市区是浦东区，现在把它转变为浦东新区
				if (city == null) {
					(this.items.get(2)).label = province;
				} else if (city.equals(getResources().getString(R.string.pudong))) {
					// One district name is replaced by its longer resource form before it joins
					// the label.
					city = getResources().getString(R.string.pudongnew);
					(this.items.get(2)).label = province + city;
				} else {
					(this.items.get(2)).label = province + city;
				}
			} else if (tmpin > 0) {

				// The province is the text before the province marker, and the city runs from one
				// past that marker to the city marker.
				province = text.substring(0, tmpin);
				tmpin = tmpin + 1;
				if (text.indexOf(getResources().getString(R.string.city)) > 0) {

					city = text.substring(tmpin, text.indexOf(getResources()
							.getString(R.string.city)));
					(this.items.get(2)).label = province + city;

				} else {
					city = null;

					(this.items.get(2)).label = province;
				}
			} else if (tmpin2 > 0) {

				province = text.substring(0, tmpin2);
				// Long region names are swapped for their short province names so that the lookup
				// below can find them.
				if (province.equals(getResources().getString(R.string.weiwuer))) {
					province = getResources().getString(R.string.xinjiang);
				} else if (province.equals(getResources().getString(
						R.string.gxzz))) {
					province = getResources().getString(R.string.guangxi);
				} else if (province.equals(getResources().getString(
						R.string.xizzz))) {
					province = getResources().getString(R.string.xizang);
				} else if (province.equals(getResources().getString(
						R.string.ningxhz))) {
					province = getResources().getString(R.string.nixia);
				}
				if (text.indexOf(getResources().getString(R.string.city)) > 0) {
					// The city starts three characters past the start of the region marker.
					city = text.substring(
							tmpin2 + 3,
							text.indexOf(getResources().getString(R.string.city)));
					(this.items.get(2)).label = province + city;
				} else {
					city = null;

					(this.items.get(2)).label = province;
				}
			} else if (tmpin3 > 0) {
				province = text.substring(0, tmpin3);
				// For a special area the province name also stands in as the city.
				city = province;
				(this.items.get(2)).label = province;
			}

			// Runs after every branch. If no branch matched, province and city keep their earlier
			// values, which are null on the first call.
			int workLocationIndex = LocationLookup.findWorkLocationIndex(context, province);
			int workLocationInCategoryIndex = LocationLookup.findWorkNameIndexInCategory(context, workLocationIndex, city);
			(this.items.get(2)).type = workLocationIndex;
			(this.items.get(2)).level = workLocationInCategoryIndex;
		}
	}

	/**
	 * Maps the EXIF orientation to degrees: 90, 180 or 270. Any other orientation, or a failure to
	 * read the file, gives 0.
	 */
	protected int getExifRotation(String path) {
		int res = 0;
		try {
			ExifInterface exif = new ExifInterface(path);

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch(orientation) {	
			  case ExifInterface.ORIENTATION_ROTATE_90:
				  res = 90;
				  break;
			  case ExifInterface.ORIENTATION_ROTATE_180:
				  res = 180;
				  break;
			  case ExifInterface.ORIENTATION_ROTATE_270:
				  res = 270;
				  break;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return res;
	}

    /**
     * 	rotate picture based on exif info
     */
    protected void rotateAndSave(File file)
    {
		// Returns early for a null file or when no rotation is needed.
		if (file == null)
			return;
		
		int rotation = getExifRotation(file.toString());
		if (rotation == 0)
			return;

		Matrix m =  new Matrix();
        m.setRotate(rotation);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at half size in each dimension, so a 3264 by 2448 photo becomes 1632 by 1224,
		// which cuts memory use by four.
		opts.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

		FileOutputStream out = null;

		String extension = getFileExtension(file);
		// extension is "" if file has no extension
		Bitmap.CompressFormat format = null;
		
        // Only jpg and jpeg files are rewritten as JPEG, and bmp files are rewritten with PNG data
        // under the same name. For any other extension the rotated bitmap is discarded and the
        // file is left as it was.
        if (extension.equalsIgnoreCase("JPEG") || extension.equalsIgnoreCase("JPG")) {
        	format = Bitmap.CompressFormat.JPEG;
        } else if (extension.equalsIgnoreCase("bmp")) {
        	format = Bitmap.CompressFormat.PNG;
        } else {
        	return;
        }
        
		try {
			out = new FileOutputStream(file);
			// Quality 100 keeps the rewritten JPEG as close as possible to the decoded pixels.
			bitmap.compress(format, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs even when opening the file fails, when out is still null.
			StreamUtils.closeQuietly(out);
		}
    }

    /**
     * Asks the system crop activity for a 110:135 crop returned at 220 by 270, twice the minimum
     * size. Because return-data is true, the bitmap comes back in the "data" extra, which
     * onActivityResult reads under request code 3.
     */
    protected void cropImage(Uri imageCaptureUri) {

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageCaptureUri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 110);
        intent.putExtra("aspectY", 135);
        intent.putExtra("outputX", 220);
        intent.putExtra("outputY", 270);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
 
        // 3: crop request
        startActivityForResult(intent, 3);
    }
	
	/**
	 * 回调函数
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(photoPicker != null){
			// The worker returns a file only for its own capture or pick requests. That image is
			// rotated upright before it is handed to the crop.
			File file = photoPicker.handleCaptureResult(requestCode, resultCode, data);
			if (file != null){
				rotateAndSave(file);
				cropImage(Uri.fromFile(file));	
			}
			
			// 3: result of the crop request
			if (requestCode == 3 && data != null) {				
                // get the returned data
				Bundle extras = data.getExtras();
				if (extras != null) {
					// get the cropped bitmap
					Bitmap thePic = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					if (thePic != null)
						thePic.compress(Bitmap.CompressFormat.JPEG, 75, stream);
					// A missing bitmap is passed through too, so setHeadPhoto can report the
					// failure.
					setHeadPhoto(thePic);
				}
            }
		}
	}

	/**
	 * 设置头像图片
	 */
	public void setHeadPhoto(Bitmap bitmap) {
		// Rejects a null bitmap and anything smaller than 110 by 135, then scales the image to 220
		// by 270, rounds its corners with a radius of 5 and shows it on the head button. Only an
		// accepted image replaces headBitmap.
		if (bitmap == null) {
			Toast.makeText(this, R.string.photo_pick_failed, Toast.LENGTH_LONG).show();
			return;
		}
		if (!isBigEnough(bitmap)) {
			Toast.makeText(context, R.string.error_img_too_small, Toast.LENGTH_LONG).show();
			return;
		}
		bitmap = StreamUtils.scaleBitmap(bitmap, 220, 270);
		bitmap = StreamUtils.roundCorners(bitmap, 5.0f);
		
		Button head = (Button) findViewById(R.id.register_botton_head_image);
		head.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		headBitmap = bitmap;
	}

	/**
	 * 注册提交完成后的回调
	 */
	public void handleRegisterResult(String result) {
		
		// retcode 1 means success, each known negative code has its own message, and any other
		// code gets the generic error. A malformed reply is only logged and shows no toast.
		if (progressDialog != null)
			progressDialog.dismiss();
		
		try {
			JSONObject json = new JSONObject(result);
			int code = json.getInt("retcode");

			switch (code) {
			case 1:
				
				// Stores the credentials with auto-login and remember-password switched on. In
				// phone mode the saved "email" is the phone number.
				SettingsStore.setAutoLogin(this, true);
				SettingsStore.setRememberPassword(this, true);
				SettingsStore.saveEmail(this, mailEdit.getText().toString());
				SettingsStore.savePassword(this, passwordEdit.getText().toString());
				
				// 注册成功的情况下,[憧憬对象：未选择]跳转
				if (headBitmap != null) {
					
					// With an avatar set, it is encoded as PNG (lossless, so the quality value has
					// no effect) and uploaded with the new uid and token. The returned handle is
					// kept so that onResponse can recognise the reply.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					headBitmap.compress(Bitmap.CompressFormat.PNG, 75, baos);

					String props = "uid=" + json.getString("uid") + "&type=avatar&token=" + json.getString("token");
					
					ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
					uploadTask = uploader.parseStream(this, new String[]{"photo/http_upload.php?", props}, bais,
							"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");

				}
				Intent tomymate = new Intent();
				Bundle tomymateData = new Bundle();
				tomymateData.putString("uid", json.getString("uid"));
				tomymateData.putString("email", mailEdit.getText().toString());
				String str = passwordEdit.getText().toString();
				tomymateData.putString("pass", str);
				tomymateData.putString("isAutoLogin", "1");
				tomymateData.putString("token", json.getString("token"));
				
				// Starts from the located province and the area row's index. A label in
				// primaryLocationHolder exists only after the user picked an area, and in that
				// case its label and index are used instead.
				String provice = province;
				int primaryLocationIndex = items.get(2).type;
				
				/*用户选择过主要活动区域则用用户选择的（仅用于标记），无则用登录地。
				*/
				if(primaryLocationHolder.label != null)
					provice = primaryLocationHolder.label;
				if(primaryLocationHolder.label != null)
					primaryLocationIndex = primaryLocationHolder.type;
				
				String code_provice = LocationLookup.getWorkLocationCode(context, primaryLocationIndex);
				tomymateData.putString("primaryLocation", provice);
				tomymateData.putString("primaryLocationCode", code_provice);
				tomymate.setClass(this, MyMateSelectionActivity.class);
				tomymate.putExtras(tomymateData);
				startActivity(tomymate);
				// Finishing removes the registration screen from the back stack once the next
				// screen has started.
				finish();
				break;
			case -31:
				Toast.makeText(context, R.string.register_text_register_error__31, Toast.LENGTH_LONG).show();
				break;
			case -30:
				Toast.makeText(context, R.string.register_text_register_error__30, Toast.LENGTH_LONG).show();
				break;
			case -29:
				Toast.makeText(context, R.string.register_text_register_error__29, Toast.LENGTH_LONG).show();
				break;
			case -28:
				Toast.makeText(context, R.string.register_text_register_error__28, Toast.LENGTH_LONG).show();
				break;
			case -27:
				Toast.makeText(context, R.string.register_text_register_error__27, Toast.LENGTH_LONG).show();
				break;
			case -26:
				Toast.makeText(context, R.string.register_text_register_error__26, Toast.LENGTH_LONG).show();
				break;
			case -25:
				Toast.makeText(context, R.string.register_text_register_error__25, Toast.LENGTH_LONG).show();
				break;
			case -24:
				Toast.makeText(context, R.string.register_text_register_error__24, Toast.LENGTH_LONG).show();
				break;
			case -23:
				Toast.makeText(context, R.string.register_text_register_error__23, Toast.LENGTH_LONG).show();
				break;
			case -22:
				Toast.makeText(context, R.string.register_text_register_error__22, Toast.LENGTH_LONG).show();
				break;
			case -21:
				Toast.makeText(context, R.string.register_text_register_error__21, Toast.LENGTH_LONG).show();
				break;
			case -20:
				Toast.makeText(context, R.string.register_text_register_error__20, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(context, R.string.register_text_register_error, Toast.LENGTH_LONG).show();
				break;
			}
		} catch (JSONException e) {
			log.error("split data has error : " , e);
		}
	}

	/**
	 * 头像上传完成的回调
	 */
	public void handleAvatarUploadResult(String result) {

		// retcode is compared as a string, so only "1" (in any case) counts as success.
		JSONObject rtnResult = null;
		try {
			rtnResult = new JSONObject(result);
			String retcode = rtnResult.getString("retcode");
			if (retcode.equalsIgnoreCase("1")) {
				Toast.makeText(this, R.string.avatar_upload_successful,  Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.avatar_upload_failed,  Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			log.error("upload userheaderPic has errors : ", e);
		}
	}

	/**
	 * The checks run in a fixed order and the first failure shows a toast and returns before
	 * anything is sent. The soft keyboard is hidden first so the toasts are not covered.
	 */
	final void submit() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		if (this.mailEdit.getText().toString().equals("") || this.passwordEdit.getText().toString().equals("")) {
			Toast.makeText(this, R.string.register_text_edittext_check, Toast.LENGTH_SHORT).show();
			return;
		} else {
			int mail = this.mailEdit.getText().toString().length();
			// The mail or phone field must be 7 to 30 characters long.
			if (mail > 30 || mail < 7) {
				Toast.makeText(context, R.string.register_text_edittext_limit,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (this.nicknameEdit.getText().toString().equals("")) {
			Toast.makeText(this, R.string.register_text_nickname_blank, Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (this.mailEdit.getText().toString().length() > 128) {
			Toast.makeText(this, R.string.register_text_email_invalid, Toast.LENGTH_SHORT).show();
			return;
		} else if (!this.passwordEdit.getText().toString()
				.matches("[a-zA-Z0-9]{6,20}")) {
			Toast.makeText(this, R.string.register_text_password_ilegal, Toast.LENGTH_SHORT).show();
			return;
		}

		// check email address
		if (!patternRegisterEmail(this.mailEdit.getText().toString()) && this.registerType == 0) {
			Toast.makeText(this, R.string.register_text_email_invalid, Toast.LENGTH_SHORT).show();
			return;

		// 验证手机号码
		}else if(!patternRegisterTelNum(this.mailEdit.getText().toString()) && this.registerType == 1){
			Toast.makeText(this, R.string.send_reg_vali_num_format_error, Toast.LENGTH_SHORT).show();
			return;
			
		// 验证验证码
		}else if(registerType == 1 && validationType == 1 && (!patternRegisterValidationCode(this.validationCode))){
			Toast.makeText(context,  R.string.send_reg_validation_code_format_error, Toast.LENGTH_LONG).show();
			return;
			
		}
		
		try {
			// The nickname is limited by its GB2312 byte length: 10 Chinese characters (20 bytes)
			// pass, while 21 ASCII letters fail. If the charset is unavailable, the check is
			// skipped.
			if (this.nicknameEdit
					.getText()
					.toString()
					.getBytes("GB2312").length > 20) {
				Toast.makeText(this, R.string.register_text_nickname_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
		}
		// An empty note is allowed; otherwise the trimmed note must be 20 to 1500 characters long.
		String text = this.personalNoteEdit.getText().toString().trim();
		if (text != null && !text.equals("") && (text.length() < 20 || text.length() > 1500)) {
			Toast.makeText(this, R.string.register_text_register_error__26, Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		// The first row still showing the placeholder text stops submission with its own message,
		// checked in row order.
		String noset = getResources().getString(R.string.pleashchoose);
		if ( ((RegisterItem) items.get(0)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.select_sex),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(1)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.choosebirthday),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(2)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.select_area),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(3)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.choose_height),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(4)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.select_marage_background),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(5)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.select_education_background),  Toast.LENGTH_LONG).show();
			return;
		}
		else if ( ((RegisterItem) items.get(6)).label.equals(noset) ) {		
			Toast.makeText(this, getResources().getString(R.string.select_income),  Toast.LENGTH_LONG).show();
			return;
		}
		
		
		try {
			// Only the request gets the URL-encoded note; saveProfile stores the raw trimmed text.
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException1) {
		}
		try {
			// A failure to show the dialog is ignored so that the submission still goes ahead.
			progressDialog = ProgressDialog.show(
					this,
					"",
					getResources().getString(R.string.register_submit));
			progressDialog.setCancelable(true);

		} catch (WindowManager.BadTokenException e) {

		} catch (Exception e1) {

		}
		// The profile is stored locally before the request is sent, whatever the server answers.
		saveProfile();
		// Both constructors receive the one-based month and area codes derived from the area row's
		// type and level. The phone variant also carries the code, its type and the register type.
		if(registerType == 0){
			new RegisterWorker(this, handler,
					this.mailEdit.getText().toString(),
					this.passwordEdit.getText().toString(),
					this.nicknameEdit.getText().toString(),
					(this.items.get(0)).label,
					this.year, this.month + 1, this.day,
					LocationLookup.getWorkLocationCode(this,(this.items.get(2)).type),
					LocationLookup.getWorkLocationCodeInCategory(this, (this.items.get(2)).type, (this.items.get(2)).level),
					(this.items.get(3)).label,
					(this.items.get(4)).label, 
					(this.items.get(5)).label,
					(this.items.get(6)).label,
					text).send();
			
		}else{
			new RegisterWorker(this, handler,
					this.mailEdit.getText().toString(),
					this.validationCode,
					this.validationType,
					this.registerType,
					this.passwordEdit.getText().toString(),
					this.nicknameEdit.getText().toString(),
					(this.items.get(0)).label,
					this.year, this.month + 1, this.day,
					LocationLookup.getWorkLocationCode(this,(this.items.get(2)).type),
					LocationLookup.getWorkLocationCodeInCategory(this, (this.items.get(2)).type, (this.items.get(2)).level),
					(this.items.get(3)).label,
					(this.items.get(4)).label, 
					(this.items.get(5)).label,
					(this.items.get(6)).label,
					text).send();
			
		}
	}
	
	/**
	 * Stores the same values that are being submitted. The city comes from the area row's hint,
	 * which only the location picker fills, so a located-only area saves an empty city.
	 */
	private void saveProfile() {
		
		SettingsStore.saveNickname(context, this.nicknameEdit.getText().toString());
		SettingsStore.saveSex(context, (this.items.get(0)).label);		
		StringBuffer birthday = new StringBuffer();
		birthday.append(this.year).append("-").append(this.month + 1).append("-").append(this.day);
		SettingsStore.saveBirthday(context, birthday.toString());		
		SettingsStore.saveProvince(context, (this.items.get(2)).label);
		SettingsStore.saveAreaCode(context, (this.items.get(2)).type);		
		SettingsStore.saveCity(context, (this.items.get(2)).hint);	
		SettingsStore.saveAreaLevel(context, (this.items.get(2)).level);
		
		SettingsStore.saveHeight(context, (this.items.get(3)).label);		
		SettingsStore.saveMarriage(context, (this.items.get(4)).label);
		SettingsStore.saveEducation(context, (this.items.get(5)).label);
		SettingsStore.saveIncome(context, (this.items.get(6)).label);
		SettingsStore.savePersonalNote(context, this.personalNoteEdit.getText().toString().trim());
	}

	/**
	 * Defaults to January 1 of the current year minus 28.
	 */
	public void initBirthday() {
		this.year = Calendar.getInstance().get(Calendar.YEAR) - 28;
		this.month = 0;
		this.day = 1;
	}

	/**
	 * 更新生日一项的显示内容
	 */
	final void updateBirthdayItem() {
		(this.items.get(1)).label = year + "-" + (month + 1) + "-"
				+ day;
	}

	/**
	 * Finishes the activity without any further steps.
	 */
	final void closeActivity() {
		finish();
	}

	@Override
	public void onResponse(Object task, InputStream stream) throws IOException {
		// Responses for any task other than the pending avatar upload are ignored.
		if (task == null || !task.equals(uploadTask))
			return;
		
		uploader.setResult(task);

		// The whole body is read into a string using the platform default charset.
		byte[] bin = StreamUtils.readBytes(stream);		
		String result = new String(bin);
		
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("rtnData", result);
		msg.setData(b);
		// 4: avatar upload finished
		msg.what = 4;
		handler.sendMessage(msg);
	}
	
	/**
	 * 验证email格式是否有效
	 */
	private boolean patternRegisterEmail(String email){
		Pattern p = Pattern
                .compile(
                        "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+",
                        Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(email);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 注册时候验证手机号码格式是否正确
	 */
	static boolean patternRegisterTelNum(String telNum){
        // Requires exactly 11 characters: a 1, one character from the bracket class, then nine
        // digits. For example, 13812345678 passes and 12812345678 fails.
        Pattern p = Pattern.compile("^1[3|4|5|8][0-9]\\d{8}$");
        Matcher m = p.matcher(telNum);
        if (m.matches()) {
        	return true;
        } else {
        	return false;
        }
	}
	
	/**
	 * 验证码格式是否正确
	 */
	static boolean patternRegisterValidationCode(String code){
        // Accepts exactly five digits, so "01234" passes and "1234" fails.
        Pattern p = Pattern.compile("^\\d{5}$");
        Matcher m = p.matcher(code);
        if (m.matches()) {
        	return true;
        } else {
        	return false;
        }
	}

	@Override
	public void onEvent(Object source, String type) {
		// Only the connection-error event type is forwarded, as message 5.
		if (type.equals("com.cyvaza.http.ConnectionError")) {
			// 5: connection error
			handler.sendEmptyMessage(5);
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the removal in onStop, so that events are not delivered to a stopped screen.
		connectionMonitor.addListener(this, "com.cyvaza.http.ConnectionError");
		visible = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		
		connectionMonitor.removeListener(this, "com.cyvaza.http.ConnectionError");
		visible = false;
	}

}
