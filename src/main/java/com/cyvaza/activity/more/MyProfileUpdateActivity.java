/*
 * Lets the signed-in user edit nine profile choices and a free-text note, send them to the server
 * and update the cached user. onCreate turns the cached user's codes into nine list rows
 * (children, area, blood type, nation, career, salary, house, car, characters). Later code relies
 * on that row order by index. A row click opens the picker dialog with the same index, and
 * onChange writes the pick back into that row. submitProfile builds a form body holding a JSON
 * object of codes and the URL-encoded note, and sends it through requestSender; onResponse reads
 * the reply to the latest request and posts it to the handler. onSubmitResult updates the cache
 * only when retcode is 1, shows a toast and closes the screen.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.service.config.UserStore;
import com.cyvaza.service.listener.EventBus;
import com.cyvaza.service.listener.EventListener;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyProfileUpdateActivity extends Activity implements
		AdapterView.OnItemClickListener, OnChangeListener, EventListener,
		ResponseListener {
	protected UserStore userSession;
	protected EventBus connectionMonitor;

	protected UserInfo userInfo;
	/**
	 * Carries only the user id, set in onCreate.
	 */
	protected StringItem profile;
	protected ProfileCellAdapter profileAdapter;
	/**
	 * Raw list of ProfileSearchSettings rows in the order onCreate adds them; index i is row i,
	 * dialog id i and the item read at position i by submitProfile and onSubmitResult.
	 */
	protected ArrayList profileItems;

	protected EditText noteEdit;
	protected Context context;

	/**
	 * Row last clicked; onChange writes the picked option into the item at this index.
	 */
	protected int selectedIndex;

	protected NoteLoader profileLoader;
	protected View submitProgress;
	protected View noteFooter;
	protected View profileProgress;

	protected ListView profileList;

	/**
	 * Token from the last parseText call; onResponse drops replies carrying any other token, so
	 * only the latest submission is answered.
	 */
	protected Object requestToken;

	protected ResultHandler requestSender;
	protected Logger logger;

	protected ProfileSearchSettings itemBuffer;

	/**
	 * Set when onDestroy starts.
	 */
	protected boolean destroyed;

	protected Handler handler;

	/**
	 * Services and the current user are fetched when the instance is created, before onCreate, so
	 * userInfo is the user object that was current at that moment.
	 */
	public MyProfileUpdateActivity() {
		this.itemBuffer = new ProfileSearchSettings();
		this.userSession = AppServices.getInstance().getConfigManager();
		this.userInfo = this.userSession.getCurrentUser();
		this.connectionMonitor = AppServices.getInstance().getEventBus();
		this.logger = LoggerFactory.getLogger(MyProfileUpdateActivity.class);
		this.requestSender = AppServices.getInstance().getMessageRouter();
		this.handler = new ProfileUpdateHandler(this);
	}

	/**
	 * Shows an error toast and sends nothing unless the trimmed note has 20 to 1500 characters;
	 * the untrimmed text is what gets sent. The body has the form
	 * uid=...&userinfo={...}&clientid=..., where each quoted numeric key holds the code of one
	 * row, converted from its display text by OptionLookup or LocationLookup.
	 */
	final void submitProfile() {
		String trimmed = this.noteEdit.getText().toString().trim();

		if (!(trimmed.equals("")) && (trimmed.length() >= 20)
				&& (trimmed.length() <= 1500)) {
			// The progress view stays visible until onSubmitResult hides it.
			this.submitProgress.setVisibility(View.VISIBLE);

			StringBuffer buf = new StringBuffer();
			buf.append("uid=");
			buf.append(this.userInfo.userId);
			buf.append("&userinfo={");

			buf.append("\"");
			buf.append(106);
			buf.append("\":\"");
			buf.append(OptionLookup.getChildrenCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(0)).code));

			buf.append("\",\"");
			buf.append(100);
			buf.append("\":\"");
			// Row 1 supplies two codes: the area from minValue and, under the next key, the
			// sub-area from minValue and maxValue together.
			buf.append(LocationLookup.getWorkLocationCode(this,
					((ProfileSearchSettings) this.profileItems.get(1)).minValue));

			buf.append("\",\"");
			buf.append(101);
			buf.append("\":\"");
			buf.append(LocationLookup.getWorkLocationCodeInCategory(this,
					((ProfileSearchSettings) this.profileItems.get(1)).minValue,
					((ProfileSearchSettings) this.profileItems.get(1)).maxValue));

			buf.append("\",\"");
			buf.append(116);
			buf.append("\":\"");
			buf.append(OptionLookup.getBloodtypeCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(2)).code));

			buf.append("\",\"");
			buf.append(111);
			buf.append("\":\"");
			buf.append(OptionLookup.getNationCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(3)).code));

			buf.append("\",\"");
			buf.append(107);
			buf.append("\":\"");
			buf.append(OptionLookup.getIndustryCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(4)).code));

			buf.append("\",\"");
			buf.append(114);
			buf.append("\":\"");
			buf.append(OptionLookup.getIncomeCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(5)).code));

			buf.append("\",\"");
			buf.append(121);
			buf.append("\":\"");
			buf.append(OptionLookup.getHouseCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(6)).code));

			buf.append("\",\"");
			buf.append(125);
			buf.append("\":\"");
			// Row 8 is written here, before row 7, whose key comes last after the note; the key
			// order in the JSON object does not follow the row order.
			buf.append(OptionLookup.getCharactersCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(8)).code));

			buf.append("\",\"");
			buf.append(231);
			buf.append("\":\"");
			try {
				// The note sits inside a JSON string inside a form body, so it is JSON-escaped,
				// stripped of the surrounding quotes and then URL-encoded. Example: He said "hi"
				// becomes "He said \"hi\"", then He said \"hi\", then He+said+%5C%22hi%5C%22. The
				// other values are appended without URL encoding.
				String quoted = JSONObject.quote(this.noteEdit.getText().toString());
				buf.append(URLEncoder.encode(quoted.substring(1, quoted.length() - 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				this.logger.error(
						"encode error:", e);
			}

			buf.append("\",\"");
			buf.append(122);
			buf.append("\":\"");
			buf.append(OptionLookup.getAutoCode(this.context,
					((ProfileSearchSettings) this.profileItems.get(7)).code));
			buf.append("\"}");
			buf.append("&clientid=");

			buf.append(AppServices.getInstance().getStringLookup().getValue(
					"clientID"));

			String end = buf.toString();

			// The path and the body are passed as two strings. The returned token is kept so
			// onResponse can match the reply and onDestroy can pass it to setResult.
			this.requestToken = this.requestSender.parseText(this,
					new String[] { "uic/infoupdate.php?", end },
					"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
		} else {
			Toast.makeText(this,
					R.string.register_text_register_error__26, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Replies whose token is not the current requestToken are ignored. For a match, the token goes
	 * to setResult first. Then every line is read and joined with no separator, since readLine
	 * drops line breaks, and the whole text goes to deliverResult. The stream is decoded with the
	 * platform's default charset.
	 */
	@Override
	public void onResponse(Object token, InputStream stream)
			throws IOException {
		if (!(token.equals(this.requestToken))) {
			return;
		}

		this.requestSender.setResult(token);
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(stream));
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				deliverResult(token, builder.toString());
				return;
			}
			builder.append(line);
		}
	}

	/**
	 * This screen is registered only between onResume and onPause, so only connection errors in
	 * that window arrive here; each becomes an empty message 0 for the handler.
	 */
	@Override
	public void onEvent(Object source, String event) {
		if (event.equals("com.cyvaza.http.ConnectionError"))
			this.handler.sendEmptyMessage(0);
	}

	/**
	 * Applies the submitted choices to the cached user, then reports the server's answer and
	 * closes the screen. The cache is updated only when the server reports retcode 1.
	 */
	public void onSubmitResult(String result) {
		// The result text is parsed twice: once by isSubmitAccepted to decide on the cache update,
		// and again below to choose the toast.
		this.submitProgress.setVisibility(View.GONE);

		if (isSubmitAccepted(result)) {
		// Each option row's display text is turned back into a code and parsed as an int; the area
		// and sub-area codes are stored as LocationLookup returns them.
		this.userInfo.children = Integer.parseInt(OptionLookup
				.getChildrenCode(this.context, ((ProfileSearchSettings) this.profileItems
						.get(0)).code));
		this.userInfo.workLocation = LocationLookup.getWorkLocationCode(
				this.context, ((ProfileSearchSettings) this.profileItems.get(1)).minValue);
		this.userInfo.workSubLocation = LocationLookup
				.getWorkLocationCodeInCategory(this.context,
						((ProfileSearchSettings) this.profileItems.get(1)).minValue,
						((ProfileSearchSettings) this.profileItems.get(1)).maxValue);

		this.userInfo.bloodType = Integer.parseInt(OptionLookup
				.getBloodtypeCode(this.context, ((ProfileSearchSettings) this.profileItems
						.get(2)).code));
		this.userInfo.nation = Integer.parseInt(OptionLookup.getNationCode(
				this.context, ((ProfileSearchSettings) this.profileItems.get(3)).code));
		this.userInfo.industry = Integer.parseInt(OptionLookup
				.getIndustryCode(this.context, ((ProfileSearchSettings) this.profileItems
						.get(4)).code));
		this.userInfo.income = Integer.parseInt(OptionLookup.getIncomeCode(
				this.context, ((ProfileSearchSettings) this.profileItems.get(5)).code));
		this.userInfo.house = Integer.parseInt(OptionLookup.getHouseCode(
				this.context, ((ProfileSearchSettings) this.profileItems.get(6)).code));
		this.userInfo.auto = Integer.parseInt(OptionLookup.getAutoCode(
				this.context, ((ProfileSearchSettings) this.profileItems.get(7)).code));
		this.userInfo.characters = Integer.parseInt(OptionLookup
				.getCharactersCode(this.context,
						((ProfileSearchSettings) this.profileItems.get(8)).code));

		// The note is written to whatever getCurrentUser returns now, which the code does not tie
		// to userInfo; userInfo is then stored back as the current user.
		this.userSession.getCurrentUser().myNote = this.noteEdit.getText()
				.toString();
		this.userSession.setCurrentUser(this.userInfo);
		}
		// Text that is not JSON, or that lacks an integer retcode, lands in the catch: it is
		// logged and message 3 is sent instead of a toast. finish runs in every case, so the
		// screen closes even after a failure.
		try {
			JSONObject j;
			j = new JSONObject(result);
			if (j.getInt("retcode") == 1)
				Toast.makeText(this, R.string.profile_upload_successful, Toast.LENGTH_LONG)
						.show();
			else
				Toast.makeText(this, R.string.profile_upload_failed, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			this.logger.error(
					"submit result parse json error:", e);
			this.handler.sendEmptyMessage(3);
		}
		finish();
	}

	/**
	 * True only when the text parses as a JSON object whose retcode is 1; any parse or lookup
	 * failure yields false.
	 */
	private static boolean isSubmitAccepted(String result) {
		try {
			return new JSONObject(result).getInt("retcode") == 1;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the reply text to the handler as message 2 in obj, so it is processed on the handler's
	 * looper rather than on the thread that called onResponse.
	 */
	public void deliverResult(Object token, String result) {
		Message message = new Message();
		message.what = 2;
		message.obj = result;
		this.handler.sendMessage(message);
	}

	/**
	 * Windows line breaks become \n before the text is shown and cached as the current user's
	 * note; once myNote is set, onCreate uses it instead of loading the note again.
	 */
	public void setNoteText(String note) {
		String text = note.replace("\r\n", "\n");
		this.noteEdit.setText(text);
		this.userSession.getCurrentUser().myNote = text;
	}

	/**
	 * values[0] is the picked position. The row at selectedIndex stores it in minValue, clears
	 * extra and maxValue, and gets new display text chosen by the picker type. The type numbers
	 * match those passed in onCreateDialog, for example 22 for row 0 and 15 for row 2. A type with
	 * no case leaves code unchanged.
	 */
	@Override
	public void onChange(int type, String tag, int[] values) {
		int i = values[0];
		ProfileSearchSettings item = (ProfileSearchSettings) this.profileItems
				.get(this.selectedIndex);
		item.minValue = i;
		item.extra = "";

		item.maxValue = 0;

		switch (type) {
		case 18:
			item.code = OptionLookup.getHouseText(
					this.context, i);
			break;
		case 22:
			item.code = OptionLookup.getChildrenText(
					this.context, i);
			break;
		// Position 0 looks up 10, and position 2 looks up 30.
		case 17:
			// income options are looked up in steps of ten
			item.code = OptionLookup.getIncomeText(
					this.context, (i + 1) * 10);
			break;
		case 15:
			item.code = OptionLookup.getBloodtypeText(
					this.context, i);
			break;
		case 14:
			item.code = OptionLookup.getNationText(
					this.context, i);
			break;
		case 16:
			item.code = OptionLookup.getIndustryText(
					this.context, i);
			break;
		case 23:
			item.code = OptionLookup.getAutoText(
					this.context, i);
			break;
		case 19:
			item.code = OptionLookup
					.getCharactersText(this.context, i);
			break;
		}

		this.profileAdapter.notifyDataSetChanged();
		// A location pick carries two positions, area and sub-area, and rewrites row 1 whichever
		// row was selected. The generic steps above have by then already changed the selected row.
		if ((tag != null) && (tag.equals("location"))) {
			int j = values[0];
			int k = values[1];
			item = (ProfileSearchSettings) this.profileItems.get(1);
			item.code = LocationLookup.getWorkLocationName(
					this, j);

			item.minValue = j;
			item.extra = LocationLookup
					.getWorkLocationNameInCategory(this, j, k, false);

			item.maxValue = k;
			this.profileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each option row is built the same way: the user's stored code gives the display text, and
	 * that text is looked up again to get the picker position stored in minValue. maxValue is used
	 * only by the area row, where it holds the sub-area position.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofileactivity);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		this.profile = new StringItem();
		this.profile.value = this.userInfo.userId;

		this.context = this;

		ProfileSearchSettings childrenItem = new ProfileSearchSettings();
		childrenItem.label = getString(R.string.has_children);
		childrenItem.code = OptionLookup.getChildrenText(
				this.context, this.userInfo.children);
		childrenItem.extra = "";
		childrenItem.minValue = OptionLookup.getChildrenIndex(
				this.context, childrenItem.code);

		childrenItem.maxValue = 0;

		ProfileSearchSettings areaItem = new ProfileSearchSettings();
		areaItem.label = getString(R.string.area);

		// Area codes are mapped to positions and the positions to names. The names are then mapped
		// back to positions for minValue and maxValue.
		int j = LocationLookup.findWorkCodeIndex(this.context,
				this.userInfo.workLocation);

		int k = LocationLookup.findWorkCodeIndexInCategory(this.context, j,
				this.userInfo.workSubLocation);

		areaItem.code = LocationLookup.getWorkLocationName(
				this.context, j);

		areaItem.extra = LocationLookup
				.getWorkLocationNameInCategory(this.context, j, k, false);

		areaItem.minValue = LocationLookup.findWorkLocationIndex(
				this.context, areaItem.code);
		areaItem.maxValue = LocationLookup
				.findWorkNameIndexInCategory(this.context,
						areaItem.minValue, areaItem.extra);

		ProfileSearchSettings bloodTypeItem = new ProfileSearchSettings();
		bloodTypeItem.label = getString(R.string.blood_type);
		bloodTypeItem.code = OptionLookup.getBloodtypeText(this.context,
				this.userInfo.bloodType);

		bloodTypeItem.extra = "";
		bloodTypeItem.minValue = OptionLookup.getBloodtypeIndex(
				this.context, bloodTypeItem.code);

		bloodTypeItem.maxValue = 0;

		ProfileSearchSettings nationItem = new ProfileSearchSettings();
		nationItem.label = getString(R.string.nationality);
		nationItem.code = OptionLookup.getNationText(this.context,
				this.userInfo.nation);

		nationItem.extra = "";
		nationItem.minValue = OptionLookup.getNationIndex(this.context,
				nationItem.code);

		nationItem.maxValue = 0;

		ProfileSearchSettings careerItem = new ProfileSearchSettings();
		careerItem.label = getString(R.string.career);
		careerItem.code = OptionLookup.getIndustryText(this.context,
				this.userInfo.industry);

		careerItem.extra = "";
		careerItem.minValue = OptionLookup.getIndustryIndex(this.context,
				careerItem.code);

		careerItem.maxValue = 0;

		ProfileSearchSettings salaryItem = new ProfileSearchSettings();
		salaryItem.label = getString(R.string.salary);
		salaryItem.code = OptionLookup.getIncomeText(this.context,
				this.userInfo.income);

		salaryItem.extra = "";
		salaryItem.minValue = OptionLookup.getIncomeIndex(this.context,
				salaryItem.code);

		salaryItem.maxValue = 0;

		ProfileSearchSettings houseItem = new ProfileSearchSettings();
		houseItem.label = getString(R.string.house);
		houseItem.code = OptionLookup.getHouseText(this.context,
				this.userInfo.house);

		houseItem.extra = "";
		houseItem.minValue = OptionLookup.getHouseIndex(this.context,
				houseItem.code);

		houseItem.maxValue = 0;

		ProfileSearchSettings carItem = new ProfileSearchSettings();
		carItem.label = getString(R.string.car);
		carItem.code = OptionLookup
				.getAutoText(this.context, this.userInfo.auto);

		carItem.extra = "";
		carItem.minValue = OptionLookup
				.getAutoIndex(this.context, carItem.code);

		carItem.maxValue = 0;

		ProfileSearchSettings charactersItem = new ProfileSearchSettings();
		charactersItem.label = getString(R.string.characters);
		charactersItem.code = OptionLookup.getCharactersText(this.context,
				this.userInfo.characters);

		charactersItem.extra = "";
		charactersItem.minValue = OptionLookup.getCharactersIndex(this.context,
				charactersItem.code);

		charactersItem.maxValue = 0;

		// The add order fixes the row indices used by submitProfile, onSubmitResult,
		// onCreateDialog and onChange.
		this.profileItems = new ArrayList();
		this.profileItems.add(childrenItem);
		this.profileItems.add(areaItem);
		this.profileItems.add(bloodTypeItem);
		this.profileItems.add(nationItem);
		this.profileItems.add(careerItem);
		this.profileItems.add(salaryItem);
		this.profileItems.add(houseItem);
		this.profileItems.add(carItem);
		this.profileItems.add(charactersItem);
		this.profileList = (ListView) findViewById(R.id.myprofile_list);

		this.profileAdapter = new ProfileCellAdapter(this, this,
				this.profileItems);
		this.profileAdapter.setNotifyOnChange(false);

		this.noteFooter = getLayoutInflater().inflate(R.layout.my_profile_note,
				null);

		// The footer is added before setAdapter, which older ListView versions require.
		this.profileList.addFooterView(this.noteFooter);
		this.profileList.setFooterDividersEnabled(false);
		this.profileList.setAdapter(this.profileAdapter);
		// A row click opens the dialog whose id equals the row's position; see onItemClick.
		this.profileList.setOnItemClickListener(this);
		this.noteEdit = ((EditText) this.noteFooter
				.findViewById(R.id.my_profile_note));

		((Button) findViewById(R.id.myprofile_button_submit))
				.setOnClickListener(new ProfileUpdateClickListener(this));

		this.submitProgress = findViewById(R.id.myprofile_update_progressbar);
		this.submitProgress.setOnTouchListener(new ProfileTouchListener(this));

		this.profileProgress = findViewById(R.id.myprofile_progressbar);
		this.profileProgress
				.setOnTouchListener(new ProfileButtonTouchListener(this));

		// With no cached note, a NoteLoader is started with the progress view shown; it is given
		// the same handler that receives the submit reply.
		if (this.userSession.getCurrentUser().myNote == null) {
			this.profileProgress.setVisibility(View.VISIBLE);
			this.profileLoader = new NoteLoader();
			this.profileLoader.setHandler(this.handler);
			this.profileLoader.requestNotes();
		} else {
			this.noteEdit.setText(this.userSession.getCurrentUser().myNote);
		}
	}

	/**
	 * The dialog id equals the row index. Android calls this only the first time each id is shown
	 * and reuses that dialog afterwards, so the starting selection comes from the row as it was
	 * then. Ids other than 0 to 8 return null. The income picker, id 5, is the only one built
	 * without setFlag(true).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		if (0 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(0)).toSearchCondition(),
					22,
					getResources().getStringArray(
							R.array.profile_children_array))
					.setFlag(true);
		else if (1 == id)
			dialog = new WorkLocationPickerDialog(this, this,
					((ProfileSearchSettings) this.profileItems.get(1)).toSearchCondition(), 2);
		else if (2 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(2)).toSearchCondition(),
					15,
					getResources().getStringArray(
							R.array.profile_bloodtype_array))
					.setFlag(true);
		else if (3 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(3)).toSearchCondition(),
					14,
					getResources().getStringArray(R.array.profile_nation_array))
					.setFlag(true);
		else if (4 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(4)).toSearchCondition(),
					16,
					getResources().getStringArray(
							R.array.profile_industry_array)).setFlag(true);
		else if (5 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(5)).toSearchCondition(),
					17,
					getResources().getStringArray(R.array.profile_income_array));
		else if (6 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(6)).toSearchCondition(),
					18,
					getResources().getStringArray(R.array.profile_house_array))
					.setFlag(true);
		else if (7 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(7)).toSearchCondition(),
					23,
					getResources().getStringArray(R.array.profile_auto_array))
					.setFlag(true);
		else if (8 == id)
			dialog = new SinglePickerDialog(
					this.context,
					this,
					((ProfileSearchSettings) this.profileItems.get(8)).toSearchCondition(),
					19,
					getResources().getStringArray(
							R.array.profile_characters_array)).setFlag(true);

		return dialog;
	}

	/**
	 * destroyed is set before the superclass call. The last token is then passed to setResult, as
	 * onResponse does for a handled reply.
	 */
	@Override
	protected void onDestroy() {
		this.destroyed = true;
		super.onDestroy();
		this.requestSender.setResult(this.requestToken);
	}

	/**
	 * position serves both as the row index that onChange writes to and as the dialog id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		this.selectedIndex = position;
		showDialog(position);
	}

	/**
	 * The connection-error listener is removed on pause and added back in onResume, so onEvent
	 * only runs while the screen is in the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.connectionMonitor.removeListener(this,
				"com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.connectionMonitor
				.addListener(this, "com.cyvaza.http.ConnectionError");
	}
}
