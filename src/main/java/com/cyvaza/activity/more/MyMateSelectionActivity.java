/*
 * Edits a partner-search filter of seven conditions shown in a list, then submits them to the
 * server and handles the reply through a Handler. onCreate builds the conditions in a fixed order,
 * from defaults or from the user's saved matchCondition. Tapping a row stores its position and
 * opens the picker dialog with the same id. Picker results arrive in onChange, which updates the
 * row, the saved match condition and the list. submitMatchRequest sends the query, and onResponse
 * and connection-error events are relayed to a SubmitResultHandler as messages 1 and 0.
 */
package com.cyvaza.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.scroller.AgeRangePickerDialog;
import com.cyvaza.activity.scroller.HeightRangePickerDialog;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.callback.ResponseListener;
import com.cyvaza.service.callback.ResultHandler;
import com.cyvaza.service.config.MatchCondition;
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
import java.util.ArrayList;

public class MyMateSelectionActivity extends Activity implements AdapterView.OnItemClickListener, OnChangeListener,
		EventListener, ResponseListener {
	protected UserStore sessionManager;
	protected UserInfo userInfo;
	protected MatchCondition userProfile;
	protected EventBus connectionListeners;

	protected MateSelectionAdapter adapter;
	protected ResultHandler requestSender;
	protected Logger logger;

	protected Context context;
	protected View progressBar;
	protected ListView listView;

	/**
	 * Identifies the request in flight. onResponse ignores replies carrying any other token, and
	 * onDestroy passes it to setResult.
	 */
	protected Object requestToken;

	/**
	 * Position of the last tapped row. onChange writes the picker result into conditions at this
	 * index.
	 */
	protected int selectedIndex;

	/**
	 * Position matters here. submitMatchRequest and onCreateDialog address entries 0 to 6 as age,
	 * area, height, certification, marriage, education and photo.
	 */
	protected ArrayList<ProfileSearchSettings> conditions;

	protected ProfileSearchSettings placeholderCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings ageCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings areaCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings heightCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings trustRankCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings marriageCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings educationCondition = new ProfileSearchSettings();
	protected ProfileSearchSettings photoCondition = new ProfileSearchSettings();

	protected Handler handler;
	protected boolean destroyed;
	String clientId;
	
	/**
	 * These come from the launching intent's extras. uid is used only when there is no current
	 * user, and token is appended to the request only when non-empty.
	 */
	protected String uid;
	protected String token;
	protected String autoLogin;
	protected String password;
	protected String email;
	protected String primaryLocation = "";
	/**
	 * This is the area code used when there is no saved condition. If extras exist but lack the
	 * key, Bundle.getString returns null and replaces this value.
	 */
	protected String primaryLocationCode = "11";

	/**
	 * Services are looked up in the constructor, before onCreate runs. userProfile is null when
	 * there is no current user, and onCreate then uses the default conditions.
	 */
	public MyMateSelectionActivity() {
		sessionManager = AppServices.getInstance().getConfigManager();
		userInfo = sessionManager.getCurrentUser();
		userProfile = userInfo != null ? userInfo.matchCondition : null;

		requestSender = AppServices.getInstance().getMessageRouter();
		logger = LoggerFactory.getLogger(MyMateSelectionActivity.class);
		connectionListeners = AppServices.getInstance().getEventBus();
		
		clientId = AppServices.getInstance().getStringLookup().getValue("clientID");
		

		handler = new SubmitResultHandler(this);
	}

	/**
	 * Builds the query from conditions. Age and height bounds equal to the no_limit text are sent
	 * as 0, while other bounds send the displayed text. The area is sent as location codes derived
	 * from the stored indices; marriage, education, photo and certification are sent as codes
	 * looked up from their display text. Example: an age row of 18 to no_limit gives
	 * nemin_age=18&nemax_age=0.
	 */
	protected void submitMatchRequest() {
		String userId = (userInfo != null) ? userInfo.userId : uid;

		StringBuffer sb = new StringBuffer();
		sb.append("from=");
		sb.append(clientId);
		sb.append("&uid=");
		sb.append(userId);
		sb.append("&nemin_age=");
		sb.append(conditions.get(0).code.equals(this.getString(R.string.no_limit)) ? 0
				: conditions.get(0).code);
		sb.append("&nemax_age=");
		sb.append(conditions.get(0).extra.equals(this.getString(R.string.no_limit)) ? 0
				: conditions.get(0).extra);
		sb.append("&nemin_height=");
		sb.append(conditions.get(2).code.equals(this.getString(R.string.no_limit)) ? 0
				: conditions.get(2).code);
		sb.append("&nemax_height=");
		sb.append(conditions.get(2).extra.equals(this.getString(R.string.no_limit)) ? 0
				: conditions.get(2).extra);
		sb.append("&work_location1=");
		sb.append(LocationLookup.getSearchLocationCode(this, conditions.get(1).minValue));
		sb.append("&work_sublocation1=");
		sb.append(LocationLookup.getSearchLocationCodeInCategory(this,
				conditions.get(1).minValue,
				conditions.get(1).maxValue));
		sb.append("&nemarriage=");
		sb.append(OptionLookup.getSearchMarriageCode(this.context, conditions.get(4).code));
		sb.append("&needucation=");
		sb.append(OptionLookup.getSearchEducationCode(this.context, conditions.get(5).code));
		sb.append("&needucation_up=");
		sb.append("on");
		sb.append("&needphoto=");
		sb.append(OptionLookup.getAvatarCode(this.context, conditions.get(6).code));
		sb.append("&needcer=");
		sb.append(OptionLookup.getCertifiedCode(this.context, conditions.get(3).code));

		if (token != null && token.length() > 0) {
			sb.append("&token=").append(token);
		}

		progressBar.setVisibility(View.VISIBLE);

		// The returned object becomes requestToken, which onResponse compares against to discard
		// replies to other requests.
		requestToken = requestSender.parseText(this, new String[] { "reg/register_match.php?", sb.toString() },
				"REQUEST_TYPE_DATA", "SERVER_TYPE_NORMAL");
	}

	/**
	 * Reads the whole body into one string and posts it as message 1 to handler, which does the
	 * screen work. readLine strips line terminators and the lines are joined with nothing between
	 * them.
	 */
	@Override
	public void onResponse(Object requestToken, InputStream stream) throws IOException {
		if (!requestToken.equals(this.requestToken)) {
			return;
		}

		requestSender.setResult(requestToken);
		StringBuilder sb = new StringBuilder();
		String line;
		// No charset is given, so the platform default is used.
		BufferedReader is = new BufferedReader(new InputStreamReader(stream));
		while ((line = is.readLine()) != null) {
			sb.append(line);
		}

		Message msg = new Message();
		msg.what = 1;
		msg.obj = sb.toString();
		handler.sendMessage(msg);
	}

	/**
	 * Only the connection-error event is handled, and it becomes empty message 0. The listener is
	 * registered only between onResume and onPause.
	 */
	@Override
	public void onEvent(Object sender, String name) {
		if (name.equals("com.cyvaza.http.ConnectionError")) {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Handles a picker result for the row at selectedIndex; params[0] is the chosen index, and for
	 * range and location pickers params[1] is the upper index or sub-location. Every dialogType
	 * other than age and height first clears extra and maxValue and stores the index in minValue,
	 * and the location branch below then overwrites these. accessType then picks the text lookup,
	 * matching the ids passed to SinglePickerDialog in onCreateDialog.
	 */
	@Override
	public void onChange(int accessType, String dialogType, int... params) {
		int value = params[0];
		ProfileSearchSettings condition = conditions.get(selectedIndex);
		if (!"age".equals(dialogType) && !"height".equals(dialogType)) {
			condition.extra = "";
			condition.minValue = value;
			condition.maxValue = 0;
		}

		switch (accessType) {
		case 2:
			condition.code = OptionLookup.getSearchMarriageText(this, value);
			break;
		case 3:
			// The education lookup takes the index scaled by 10, so index 3 is looked up as 30.
			condition.code = (OptionLookup.getSearchEducationText(this, value * 10));
			break;
		case 9:
			condition.code = OptionLookup.getCertifiedText(this, value);
			break;
		case 24:
			condition.code = OptionLookup.getAvatarText(this, value);
			break;
		}

		this.adapter.notifyDataSetChanged();

		if (dialogType != null && dialogType.equals("age")) {
			int min = params[0];
			int max = params[1];
			// A max index of 0 is exempt from the order check. Example: min 5 with max 0 is
			// accepted, while min 5 with max 3 shows a toast and leaves the row unchanged.
			if (min > max && max != 0) {
				Toast toast = Toast.makeText(this, R.string.mate_selection_age_range_error, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				ProfileSearchSettings ageRange = conditions.get(0);
				// The index is turned into text and the text back into an index, so minValue
				// matches the text stored. The saved match condition receives "0" when the text
				// equals profile_text_no_limited.
				ageRange.code = OptionLookup.getAgeMinText(this, min);
				ageRange.minValue = OptionLookup.getAgeMinIndex(this, ageRange.code);
				ageRange.extra = OptionLookup.getAgeMaxText(this, max);
				ageRange.maxValue = OptionLookup.getAgeMaxIndex(this, ageRange.extra);

				// This writes through only when a current user exists; otherwise only the row
				// changes.
				if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
					AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.minAge = ageRange.code
							.equals(this.getString(R.string.profile_text_no_limited)) ? "0" : ageRange.code;
					AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.maxAge = ageRange.extra
							.equals(this.getString(R.string.profile_text_no_limited)) ? "0" : ageRange.extra;
				}
			}

			this.adapter.notifyDataSetChanged();
		} else if (dialogType != null && dialogType.equals("height")) {
			int min = params[0];
			int max = params[1];
			if (min > max && max != 0) {
				Toast toast = Toast.makeText(this, R.string.mate_selection_height_range_error, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				ProfileSearchSettings heightRange = conditions.get(2);
				heightRange.code = OptionLookup.getHeightMinText(this, min);
				heightRange.minValue = OptionLookup.getHeightMinIndex(this, heightRange.code);
				heightRange.extra = OptionLookup.getHeightMaxText(this, max);
				heightRange.maxValue = OptionLookup.getHeightMaxIndex(this, heightRange.extra);

				if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
					AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.minHeight = heightRange.code
							.equals(this.getString(R.string.profile_text_no_limited)) ? "0" : heightRange.code;
					AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.maxHeight = heightRange.extra
							.equals(this.getString(R.string.profile_text_no_limited)) ? "0" : heightRange.extra;
				}
			}

			this.adapter.notifyDataSetChanged();
		} else if (dialogType != null && dialogType.equals("location")) {
			// The location row keeps display names in code and extra and raw indices in minValue
			// and maxValue. submitMatchRequest later turns those indices back into codes.
			int location = params[0];
			int subLocation = params[1];
			ProfileSearchSettings areaRange = this.conditions.get(1);
			areaRange.code = LocationLookup.getSearchLocationName(this, location);
			areaRange.minValue = location;
			areaRange.extra = LocationLookup.getSearchLocationNameInCategory(this, location, subLocation, false);
			areaRange.maxValue = subLocation;

			if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
				AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.workLocation = LocationLookup
						.getSearchLocationCode(this, location);
				AppServices.getInstance().getConfigManager().getCurrentUser().matchCondition.workSubLocation = LocationLookup
						.getSearchLocationCodeInCategory(this, location, subLocation);
			}

			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mymateselection);

		context = this;

		progressBar = findViewById(R.id.myprofile_progressbar);
		progressBar.setOnTouchListener(new TouchConsumeListener(this));

		conditions = new ArrayList<ProfileSearchSettings>();
		conditions.add(ageCondition);
		conditions.add(areaCondition);
		conditions.add(heightCondition);
		conditions.add(trustRankCondition);
		conditions.add(marriageCondition);
		conditions.add(educationCondition);
		conditions.add(photoCondition);

		Bundle data = this.getIntent().getExtras();
		if (data != null) {
			uid = data.getString("uid");
			token = data.getString("token");
			password = data.getString("pass");
			email = data.getString("email");
			autoLogin = data.getString("isAutoLogin");
			primaryLocation = data.getString("primaryLocation");
			primaryLocationCode = data.getString("primaryLocationCode");
		}

		// With no saved condition, the defaults are age 18 to 30 and height 160 to 185. The area
		// comes from primaryLocation and primaryLocationCode with no sub-area limit, and the
		// single-choice rows use no_limit. Indices are looked up from these texts so each picker
		// opens on its current value.
		if (userProfile == null) {
			ageCondition.label = this.getString(R.string.age);
			ageCondition.code = "18";
			ageCondition.extra = "30";
			ageCondition.minValue = OptionLookup.getAgeMinIndex(this, ageCondition.code);
			ageCondition.maxValue = OptionLookup.getAgeMaxIndex(this, ageCondition.extra);

			areaCondition.label = this.getString(R.string.area);
			areaCondition.code = primaryLocation;
			areaCondition.extra = this.getString(R.string.no_limit);
			areaCondition.minValue = LocationLookup.findSearchCodeIndex(this.context, this.primaryLocationCode);
			areaCondition.maxValue = 0;

			heightCondition.label = this.getString(R.string.height);
			heightCondition.code = "160";
			heightCondition.extra = "185";
			heightCondition.minValue = OptionLookup.getHeightMinIndex(this, heightCondition.code);
			heightCondition.maxValue = OptionLookup.getHeightMaxIndex(this, heightCondition.extra);

			trustRankCondition.label = this.getString(R.string.trust_rank);
			trustRankCondition.code = this.getString(R.string.no_limit);
			trustRankCondition.extra = "";
			trustRankCondition.minValue = 0;
			trustRankCondition.maxValue = 0;

			marriageCondition.label = this.getString(R.string.marrage_background);
			marriageCondition.code = this.getString(R.string.no_limit);
			marriageCondition.extra = "";
			marriageCondition.minValue = 0;
			marriageCondition.maxValue = 0;

			educationCondition.label = this.getString(R.string.education);
			educationCondition.code = this.getString(R.string.no_limit);
			educationCondition.extra = "";
			educationCondition.minValue = 0;
			educationCondition.maxValue = 0;

			photoCondition.label = this.getString(R.string.has_photo);
			photoCondition.code = this.getString(R.string.no_limit);
			photoCondition.extra = "";
			photoCondition.minValue = 0;
			photoCondition.maxValue = 0;
		} else {
			// Saved ages and heights pass through an index and back to text, so the rows show the
			// option-list text that the stored value maps to.
			ageCondition.label = this.getString(R.string.age);
			ageCondition.code = OptionLookup.getAgeMinText(this.context, OptionLookup.getAgeMinIndex(this.context,
					userProfile.minAge));
			ageCondition.extra = OptionLookup.getAgeMaxText(this.context, OptionLookup.getAgeMaxIndex(this.context,
					userProfile.maxAge));
			ageCondition.minValue = OptionLookup.getAgeMinIndex(this, ageCondition.code);
			ageCondition.maxValue = OptionLookup.getAgeMaxIndex(this, ageCondition.extra);

			// Area indices are found from the saved location codes, and the names shown are then
			// derived from those indices.
			int location = LocationLookup.findSearchCodeIndex(this.context, userProfile.workLocation);
			int subLocation = LocationLookup.findSearchCodeIndexInCategory(this, location, userProfile.workSubLocation);
			areaCondition.label = this.getString(R.string.area);
			areaCondition.code = LocationLookup.getSearchLocationName(this.context, location);
			areaCondition.extra = LocationLookup.getSearchLocationNameInCategory(this.context, location, subLocation,
					false);
			areaCondition.minValue = location;
			areaCondition.maxValue = subLocation;

			heightCondition.label = this.getString(R.string.height);
			heightCondition.code = OptionLookup.getHeightMinText(this.context, OptionLookup.getHeightMinIndex(
					this.context, userProfile.minHeight));
			heightCondition.extra = OptionLookup.getHeightMaxText(this.context, OptionLookup.getHeightMaxIndex(
					this.context, userProfile.maxHeight));
			heightCondition.minValue = OptionLookup.getHeightMinIndex(this, heightCondition.code);
			heightCondition.maxValue = OptionLookup.getHeightMaxIndex(this, heightCondition.extra);

			trustRankCondition.label = this.getString(R.string.trust_rank);
			trustRankCondition.code = OptionLookup.getCertifiedText(this.context, userProfile.certified);
			trustRankCondition.extra = "";
			trustRankCondition.minValue = OptionLookup.getCertifiedIndex(this, trustRankCondition.code);
			trustRankCondition.maxValue = 0;

			marriageCondition.label = this.getString(R.string.marrage_background);
			marriageCondition.code = OptionLookup.getSearchMarriageText(this.context, userProfile.marriage);
			marriageCondition.extra = "";
			marriageCondition.minValue = OptionLookup.getSearchMarriageIndex(this, marriageCondition.code);
			marriageCondition.maxValue = 0;

			educationCondition.label = this.getString(R.string.education);
			educationCondition.code = OptionLookup.getSearchEducationText(this.context, userProfile.education);
			educationCondition.extra = "";
			educationCondition.minValue = OptionLookup.getSearchEducationIndex(this, educationCondition.code);
			educationCondition.maxValue = 0;

			photoCondition.label = this.getString(R.string.has_photo);
			photoCondition.code = OptionLookup.getAvatarText(this.context, userProfile.avatar);
			photoCondition.extra = "";
			photoCondition.minValue = OptionLookup.getAvatarIndex(this, photoCondition.code);
			photoCondition.maxValue = 0;
		}

		listView = (ListView) this.findViewById(R.id.mymateselection_list);
		// The adapter holds this same list, so changes made to the condition objects appear after
		// notifyDataSetChanged.
		this.adapter = new MateSelectionAdapter(this, this, conditions);
		listView.setAdapter(this.adapter);

		listView.setOnItemClickListener(this);

		((Button) findViewById(R.id.mymateselection_botton_confirm)).setOnClickListener(new MateSelectionClickListener(this));
	}

	/**
	 * The dialog id equals the row position. Ids 0 and 2 are the age and height range pickers, 1
	 * is the work location picker with an extra argument of 1, and 3 to 6 are single pickers with
	 * accessType 9, 2, 3 and 24 and their option arrays. Each picker starts from its row's
	 * toSearchCondition(), and other ids fall back to the default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return 0 == id ? new AgeRangePickerDialog(this, this, conditions.get(0).toSearchCondition())
				: 1 == id ? new WorkLocationPickerDialog(this, this, conditions.get(1).toSearchCondition(),
						1)
						: 2 == id ? new HeightRangePickerDialog(this, this, conditions.get(2)
								.toSearchCondition())
								: 3 == id ? new SinglePickerDialog(
										context,
										this,
										conditions.get(3).toSearchCondition(),
										9,
										getResources().getStringArray(R.array.profile_certified_array))
										: 4 == id ? new SinglePickerDialog(
												context,
												this,
												conditions.get(4).toSearchCondition(),
												2,
												getResources().getStringArray(R.array.search_condition_marriage))
												: 5 == id ? new SinglePickerDialog(
														context,
														this,
														conditions.get(5).toSearchCondition(),
														3,
														getResources().getStringArray(R.array.search_condition_education))
														: 6 == id ? new SinglePickerDialog(
																context,
																this,
																conditions.get(6).toSearchCondition(),
																24,
																getResources().getStringArray(R.array.profile_avatar_array))
																: super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		// Marks the activity as destroyed before the superclass call, then passes the current
		// token to setResult as onResponse does. requestToken is still null if nothing was sent.
		this.destroyed = true;
		super.onDestroy();

		requestSender.setResult(requestToken);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Android creates each managed dialog only once per id and reuses it on later showDialog
		// calls, so a picker's starting toSearchCondition() is read only on its first opening.
		this.selectedIndex = position;
		this.showDialog(position);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, so connection errors are delivered only while this screen is in
		// the foreground.
		connectionListeners.removeListener(this, "com.cyvaza.http.ConnectionError");
	}

	@Override
	protected void onResume() {
		super.onResume();
		connectionListeners.addListener(this, "com.cyvaza.http.ConnectionError");
	}
}
