/*
 * Sets up the search-by-nickname screen with three editable filter rows: sex, age and area. Each
 * row is a SearchCondition kept in items at index 0, 1 and 2 and shown through the adapter.
 * Tapping row N calls showDialog(N), and onCreateDialog picks the picker for that index and gives
 * it the same condition object. Pickers report back through onChange, which rewrites the matching
 * condition and refreshes the list. minValue and maxValue hold display texts, while position and
 * hasUnit hold indexes or codes.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.scroller.AgeRangePickerDialog;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;
import com.cyvaza.util.SettingsStore;

import java.util.ArrayList;

/**
 * 按照昵称搜索
 */
public class SearchByNicknameActivity extends Activity implements AdapterView.OnItemClickListener, OnChangeListener {

	Context context;
	EditText nameInput;
	Button submitButton;
	ListView resultList;
	protected SearchByNicknameAdapter adapter;
	private View.OnClickListener submitClickListener = new SearchByNicknameClickListener(this);
	/**
	 * Order matters: onChange and onCreateDialog read conditions by fixed index, and that index
	 * must match the list row position.
	 */
	ArrayList items;

	@Override
	public void onChange(int position, String tag, int... args) {
		// 25 is the value onCreateDialog passes to SinglePickerDialog, so this branch handles the
		// sex picker, and args[0] is the chosen index.
		if (position == 25) {
			int pos = args[0];
			SearchCondition condition = (SearchCondition) items.get(0);
			condition.minValue = OptionLookup.getSexText(this, pos);
			// Sex has no upper bound, so maxValue is blanked and hasUnit is zeroed.
			condition.maxValue = "";
			condition.position = pos;
			condition.hasUnit = 0;
			adapter.notifyDataSetChanged();
		}

		// The tag checks run regardless of position, and the null check keeps calls without a tag
		// out of these branches.
		if (tag != null && tag.equals("age")) {
			int lower = args[0];
			int upper = args[1];
			// An upper bound of 0 is accepted with any lower bound. Lower 5 with upper 3 only
			// shows the toast and leaves the condition unchanged, while lower 5 with upper 0 is
			// stored.
			if (lower > upper && upper != 0) {
				Toast.makeText(this, R.string.mate_selection_age_range_error, Toast.LENGTH_SHORT).show();
			} else {
				SearchCondition condition = (SearchCondition) items.get(1);
				condition.minValue = OptionLookup.getAgeMinText(this, lower);
				// Both indexes are looked up again from the texts, so for age hasUnit holds the
				// upper bound's index.
				condition.position = OptionLookup.getAgeMinIndex(this, condition.minValue);
				condition.maxValue = OptionLookup.getAgeMaxText(this, upper);
				condition.hasUnit = OptionLookup.getAgeMaxIndex(this, condition.maxValue);
			}
			adapter.notifyDataSetChanged();
		} else if (tag != null && tag.equals("birthplace")) {
			int provinceCode = args[0];
			int cityCode = args[1];
			SearchCondition condition = (SearchCondition) items.get(2);
			condition.minValue = LocationLookup.getSearchLocationName(this, provinceCode);
			// Area stores the raw province and city codes it is given.
			condition.position = provinceCode;
			condition.maxValue = LocationLookup.getSearchLocationNameInCategory(this, provinceCode, cityCode, false);
			condition.hasUnit = cityCode;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_by_nickname);

		context = this;
		items = new ArrayList();
		nameInput = (EditText) findViewById(R.id.et_search_by_nickname_name);
		submitButton = (Button) findViewById(R.id.btn_search_by_nickname_submit);
		submitButton.setOnClickListener(submitClickListener);
		resultList = (ListView) findViewById(R.id.list_search_by_nickname);
		Resources res = getResources();
		SearchCondition sex = new SearchCondition();
		// The sex default comes from saved settings and is turned into a label, then into that
		// label's index.
		String sexDefaultValue = SettingsStore.getString(this, R.string.prefs_search_sex);
		sex.label = res.getString(R.string.sex);
		sex.minValue = OptionLookup.getSexLabel(this, sexDefaultValue);
		sex.maxValue = "";
		sex.position = OptionLookup.getSexIndex(this, sex.minValue);
		sex.hasUnit = 0;

		SearchCondition age = new SearchCondition();
		age.label = res.getString(R.string.age);
		age.minValue = res.getString(R.string.no_limit);
		// The age default is no lower limit and an upper value of "21", and both indexes are
		// looked up from those texts.
		age.maxValue = "21";
		age.position = OptionLookup.getAgeMinIndex(this, age.minValue);
		age.hasUnit = OptionLookup.getAgeMaxIndex(this, age.maxValue);

		// The area default resolves code "11" to an index, then code "0" within that category.
		int provinceCode = LocationLookup.findSearchCodeIndex(this, "11");
		int cityCode = LocationLookup.findSearchCodeIndexInCategory(this, provinceCode, "0");

		SearchCondition area = new SearchCondition();
		area.label = res.getString(R.string.area);
		area.minValue = LocationLookup.getSearchLocationName(this, provinceCode);
		area.maxValue = LocationLookup.getSearchLocationNameInCategory(this, provinceCode, cityCode, false);
		area.position = provinceCode;
		area.hasUnit = cityCode;

		items.add(sex);
		items.add(age);
		items.add(area);

		adapter = new SearchByNicknameAdapter(this, this, items);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Activity.showDialog calls onCreateDialog only the first time for each id and reuses that
		// dialog after that. Each picker therefore keeps a reference to the same condition object
		// that onChange changes.
		showDialog(position);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (0 == id) {
			Dialog dialog;
			dialog = new SinglePickerDialog(this, this, (SearchCondition) items.get(0), 25,
					getResources().getStringArray(R.array.profile_sex_array));
			return dialog;
		}
		if (1 == id) {
			Dialog dialog;
			dialog = new AgeRangePickerDialog(this, this, (SearchCondition) items.get(1));
			return dialog;
		}
		if (2 == id) {
			Dialog dialog;
			// The context field holds this activity, set in onCreate.
			dialog = new WorkLocationPickerDialog(context, this, (SearchCondition) items.get(2), 0);
			return dialog;
		} else {
			// Any other id goes to the base class.
			return super.onCreateDialog(id);
		}
	}
}
