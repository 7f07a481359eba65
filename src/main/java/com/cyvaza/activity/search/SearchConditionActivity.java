/*
 * Shows the search-condition list and lets the user edit each row in a picker dialog. onCreate
 * fills conditionList from the current user's saved SearchCondition or from defaults, then shows
 * it through SearchConditionAdapter. Tapping a row stores its index in selectedIndex and opens the
 * dialog that onCreateDialog picks for that row. The dialog reports back through onChange, which
 * rewrites the row and copies some values into the user's in-memory search condition.
 * submitConditions saves the first seven rows and hands a DetailedQueryBuilder built from the
 * whole list to the parent activity.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.log.Logger;
import com.cyvaza.log.LoggerFactory;
import com.cyvaza.activity.scroller.AgeRangePickerDialog;
import com.cyvaza.activity.scroller.HeightRangePickerDialog;
import com.cyvaza.activity.scroller.OnChangeListener;
import com.cyvaza.activity.scroller.SinglePickerDialog;
import com.cyvaza.activity.scroller.WorkLocationPickerDialog;
import com.cyvaza.activity.search.query.DetailedQueryBuilder;
import com.cyvaza.service.AppServices;
import com.cyvaza.service.config.UserInfo;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.util.ArrayList;

/**
 * Main view for the search condition tab.
 */
public class SearchConditionActivity extends Activity implements AdapterView.OnItemClickListener,
        OnChangeListener {

    /**
     * Wraps conditionList for the ListView; it is created in onCreate after the list is built, and
     * onChange must call notifyDataSetChanged on it after editing rows.
     */
    SearchConditionAdapter adapter;
    private ListView listView;
    /**
     * Holds SearchCondition rows in a fixed order: 0 sex, 1 age, 2 area, 3 height, 4 income, 5
     * marriage, 6 education, then the extras from addDefaultConditions at 7 to 18; saveConditions,
     * onChange and onCreateDialog all depend on these indices.
     */
    ArrayList conditionList;
    /**
     * Index of the row the user last tapped; onCreateDialog and the shared onChange branches read
     * it to know which row to edit.
     */
    private int selectedIndex;

	/**
	 * Used once, in loadConditionsFrom, to log the rebuilt income text and index.
	 */
	Logger logger = LoggerFactory.getLogger(SearchConditionActivity.class);
    SearchCondition pendingItem = new SearchCondition();
    SearchCondition draftItem = new SearchCondition();
    boolean loaded = false;

    /**
     * Removes the extra conditions, keeping only the 7 basic ones.
     */
    final void trimConditions() {
        // Nothing is removed when the list holds seven rows or fewer.
        int size = conditionList.size();
        if (size > 7) {
            // Removes from the end backwards so earlier indices stay valid; for example, with 19
            // rows it removes indices 18 down to 7 and leaves 0 to 6.
            for (int i = size - 1; i > 6; i--) {
                conditionList.remove(i);
            }
        }
    }

    /**
     * Appends the extra conditions, all set to no limit.
     */
    final void addDefaultConditions() {
        // Each extra row starts with the no-limit text as its display value, and the rows are
        // appended in an order that onCreateDialog's cases 7 to 18 depend on.
        SearchCondition zodiac = new SearchCondition();
        Resources res = getResources();

        // One no-limit string is reused as the starting text of every extra row.
        String hint = res.getString(R.string.no_limit);
        zodiac.label = res.getString(R.string.constellation);
        zodiac.minValue = hint;

        SearchCondition bloodType = new SearchCondition();
        bloodType.label = res.getString(R.string.blood_type);
        bloodType.minValue = hint;

        SearchCondition house = new SearchCondition();
        house.label = res.getString(R.string.house);
        house.minValue = hint;

        SearchCondition car = new SearchCondition();
        car.label = res.getString(R.string.car);
        car.minValue = hint;

        SearchCondition children = new SearchCondition();
        children.label = res.getString(R.string.has_children);
        children.minValue = hint;

        SearchCondition trustRank = new SearchCondition();
        trustRank.label = res.getString(R.string.trust_rank);
        trustRank.minValue = hint;

        SearchCondition career = new SearchCondition();
        career.label = res.getString(R.string.career);
        career.minValue = hint;

        SearchCondition companyType = new SearchCondition();
        companyType.label = res.getString(R.string.company_type);
        companyType.minValue = hint;

        // Residence is the only extra that also sets maxValue, because its row is edited with the
        // two-level location picker (row 15), which fills both values.
        SearchCondition residence = new SearchCondition();
        residence.label = res.getString(R.string.residence);
        residence.minValue = hint;
        residence.maxValue = hint;

        SearchCondition nationality = new SearchCondition();
        nationality.label = res.getString(R.string.nationality);
        nationality.minValue = hint;

        SearchCondition religion = new SearchCondition();
        religion.label = res.getString(R.string.religion);
        religion.minValue = hint;

        SearchCondition photo = new SearchCondition();
        photo.label = res.getString(R.string.has_photo);
        photo.minValue = hint;

        // Appending lands these at indices 7 to 18 only when the list holds exactly the seven
        // basic rows; trimConditions restores that state.
        conditionList.add(zodiac);
        conditionList.add(bloodType);
        conditionList.add(house);
        conditionList.add(car);
        conditionList.add(children);
        conditionList.add(trustRank);
        conditionList.add(career);
        conditionList.add(companyType);
        conditionList.add(residence);
        conditionList.add(nationality);
        conditionList.add(religion);
        conditionList.add(photo);
    }

    /**
     * Collects the query conditions & gives them to the parent activity.
     */
    final void submitConditions() {

        // First save to the user info
        saveConditions(conditionList);

        // prepare payload
        DetailedQueryBuilder builder = new DetailedQueryBuilder();
        // saveConditions has already run by this point, so the user info holds the first seven
        // rows, while the builder reads the full list, extras included.
        builder.initQuery(conditionList, this);

        Intent it = new Intent();

        // The builder travels in the result intent under the key "ruleMaker" for the parent to
        // read.
        it.putExtra("ruleMaker", builder);

        // Result code 0 and finish go to the parent, so this only works while the activity is
        // embedded in a parent; getParent() would otherwise return null.
        getParent().setResult(0, it);
        getParent().finish();

    }
    
    /**
     * Builds the basic condition list with default values.
     */
    protected void loadDefaultConditions(){
    	// Builds the seven basic rows with fixed starting values and replaces conditionList with a
    	// new list, so any extras are dropped.
    	SearchCondition item;
        Resources res = getResources();

        item = new SearchCondition();
        item.label = res.getString(R.string.sex);
        
        // Sex starts from the code "f", turned into its label, and position is then looked up from
        // that label.
        item.minValue = OptionLookup.getSexLabel(this, "f");
        item.maxValue = "";
        item.position = OptionLookup.getSexIndex(this, item.minValue);
        item.hasUnit = 0;

        SearchCondition ageItem = new SearchCondition();
        ageItem.label = res.getString(R.string.age);
        ageItem.minValue = res.getString(R.string.no_limit);
        // Age starts with no lower limit and an upper value of "21"; position and hasUnit hold the
        // lower and upper picker indices that match these texts.
        ageItem.maxValue = "21";
        ageItem.position = OptionLookup.getAgeMinIndex(this, ageItem.minValue);
        ageItem.hasUnit = OptionLookup.getAgeMaxIndex(this, ageItem.maxValue);

        SearchCondition areaItem = new SearchCondition();
        areaItem.label = res.getString(R.string.area);
        // Area starts at location index 1 and sub-location index 0, stored in position and
        // hasUnit.
        areaItem.minValue = LocationLookup.getSearchLocationName(this, 1);
        areaItem.maxValue = LocationLookup.getSearchLocationNameInCategory(this,
                1, 0, false);
        areaItem.position = 1;
        areaItem.hasUnit = 0;

        SearchCondition heightItem = new SearchCondition();
        heightItem.label = res.getString(R.string.height);
        heightItem.minValue = res.getString(R.string.no_limit);
        // Height starts with no lower limit and an upper value of "178", with picker indices
        // derived as for age.
        heightItem.maxValue = "178";
        heightItem.position = OptionLookup.getHeightMinIndex(this, heightItem.minValue);
        heightItem.hasUnit = OptionLookup.getHeightMaxIndex(this, heightItem.maxValue);

        SearchCondition salaryItem = new SearchCondition();
        salaryItem.label = res.getString(R.string.salary);
        int salary=0;
        salaryItem.minValue = OptionLookup.getIncomeText(this, salary);
        salaryItem.maxValue = "";
        // Income code 0 is turned into text, and its picker index is looked up from that text and
        // shifted by one.
        salaryItem.position = OptionLookup.getIncomeIndex(this,salaryItem.minValue) + 1;
        salaryItem.hasUnit = 1;

        SearchCondition marri = new SearchCondition();
        marri.label = res.getString(R.string.marrage_background);
        marri.minValue = OptionLookup.getMarriageText(this, 0);
        marri.maxValue = "";
        // Marriage and education follow the income pattern: code 0 becomes text, and position is
        // the looked-up index plus one.
        marri.position = OptionLookup.getMarriageIndex(this, marri.minValue) + 1;
        marri.hasUnit = 1;

        SearchCondition edu = new SearchCondition();
        edu.label = res.getString(R.string.match_text_education);
        edu.minValue = OptionLookup.getSearchEducationText(this, 0);
        edu.maxValue = "";
        edu.position = OptionLookup.getSearchEducationIndex(this, edu.minValue) + 1;
        edu.hasUnit = 1;

        // build the condition list
        conditionList=new ArrayList();

        // The add order sets the row indices that every other method reads.
        conditionList.add(item); // sex
        conditionList.add(ageItem); // age
        conditionList.add(areaItem); // area
        conditionList.add(heightItem); // height
        conditionList.add(salaryItem); // income
        conditionList.add(marri); // marriage
        conditionList.add(edu); // education
    }

    /**
     * Builds the basic condition list from the saved search condition.
     */
    protected void loadConditionsFrom(com.cyvaza.service.config.SearchCondition sCon) {
        // sCon must be non-null. Unset age and height strings (a condition copied from an empty
        // match condition) read as no limit, like "0".
        // Stored codes are turned back into display texts and picker indices here.
        Resources res = getResources();
        // Each row keeps a display text in minValue/maxValue and picker indices in
        // position/hasUnit, so dialogs can open on the current choice.
        SearchCondition item;

        item = new SearchCondition();
        item.label = res.getString(R.string.sex);
        // The stored sex code becomes its label; position is then found from that label, not from
        // the code.
        item.minValue = OptionLookup.getSexLabel(this, sCon.sex);
        item.maxValue = "";
        item.position = OptionLookup.getSexIndex(this, item.minValue);
        item.hasUnit = 0;

        SearchCondition ageItem = new SearchCondition();
        ageItem.label = res.getString(R.string.age);
        ageItem.minValue = sCon.minAge;

        // "0" means no limit
        if (ageItem.minValue == null || ageItem.minValue.equals("0"))
            ageItem.minValue = res.getString(R.string.no_limit);

        ageItem.maxValue = sCon.maxAge;
        if (ageItem.maxValue == null || ageItem.maxValue.equals("0"))
            ageItem.maxValue = res.getString(R.string.no_limit);

        // The indices are computed after the "0" replacement, so a stored "0" maps to whatever
        // index the no-limit text has in the age picker.
        ageItem.position = OptionLookup.getAgeMinIndex(this, ageItem.minValue);
        ageItem.hasUnit = OptionLookup.getAgeMaxIndex(this, ageItem.maxValue);

        // The area is resolved in two steps: the stored location code becomes a top-level index,
        // and the sub-location code is then looked up inside that index's category.
        int locationCode = LocationLookup.findSearchCodeIndex(this,
                sCon.workLocation);
        int subLocationCode = LocationLookup.findSearchCodeIndexInCategory(
                this, locationCode, sCon.workSubLocation);

        SearchCondition areaItem = new SearchCondition();
        areaItem.label = res.getString(R.string.area);
        areaItem.minValue = LocationLookup
                .getSearchLocationName(this, locationCode);
        areaItem.maxValue = LocationLookup.getSearchLocationNameInCategory(
                this, locationCode, subLocationCode, false);
        // Area keeps the top-level index in position and the sub-location index in hasUnit, the
        // same pair the location picker reports to onChange.
        areaItem.position = locationCode;
        areaItem.hasUnit = subLocationCode;

        SearchCondition heightItem = new SearchCondition();
        heightItem.label = res.getString(R.string.height);
        heightItem.minValue = sCon.minHeight;
        // "0" means no limit
        if (heightItem.minValue == null || heightItem.minValue.equals("0"))
            heightItem.minValue = res.getString(R.string.no_limit);

        heightItem.maxValue = sCon.maxHeight;
        if (heightItem.maxValue == null || heightItem.maxValue.equals("0"))
            heightItem.maxValue = res.getString(R.string.no_limit);

        // Height indices are derived from the texts after the no-limit substitution, just as for
        // age.
        heightItem.position = OptionLookup.getHeightMinIndex(this, heightItem.minValue);
        heightItem.hasUnit = OptionLookup.getHeightMaxIndex(this, heightItem.maxValue);

        SearchCondition incomeItem = new SearchCondition();
        incomeItem.label = res.getString(R.string.salary);
        // The stored income code becomes text, and position is looked up from that text without
        // the +1 that loadDefaultConditions adds.
        incomeItem.minValue = OptionLookup.getSearchIncomeText(this, sCon.income);
        incomeItem.maxValue = "";
        incomeItem.position = OptionLookup.getSearchIncomeIndex(this, incomeItem.minValue);
        incomeItem.hasUnit = 1;
        logger.log(incomeItem.minValue+","+incomeItem.position);

        SearchCondition marri = new SearchCondition();
        marri.label = res.getString(R.string.marrage_background);
        marri.minValue = OptionLookup.getSearchMarriageText(this,sCon.marriage);
        marri.maxValue = "";
        // The marriage code is used directly as the picker position; onChange case 2 likewise
        // stores the picker index as the code.
        marri.position = sCon.marriage;
        marri.hasUnit = 1;

        SearchCondition edu = new SearchCondition();
        edu.label = res.getString(R.string.match_text_education);
        edu.minValue = OptionLookup.getSearchEducationText(this,
                sCon.education);
        edu.maxValue = "";
        // Education position is the looked-up index plus one, matching loadDefaultConditions.
        edu.position = OptionLookup.getSearchEducationIndex(this,
                edu.minValue) + 1;
        edu.hasUnit = 1;

        // build the condition list
        conditionList = new ArrayList();

        // Same order as loadDefaultConditions, so saveConditions can read either list by fixed
        // index.
        conditionList.add(item); // sex
        conditionList.add(ageItem); // age
        conditionList.add(areaItem); // area
        conditionList.add(heightItem); // height
        conditionList.add(incomeItem); // income
        conditionList.add(marri); // marriage
        conditionList.add(edu); // education
    }

    /**
     * Write the current options list to the cached user info.
     */
    protected void saveConditions(ArrayList list) {

        // With no current user nothing is saved and the method returns at once.
        UserInfo uinfo = AppServices.getInstance().getConfigManager()
                .getCurrentUser();
        if (uinfo == null) {
            return;
        }
        // Fields are written straight into the SearchCondition object that the user info holds, so
        // the changes exist in memory even before setCurrentUser runs.
        com.cyvaza.service.config.SearchCondition sConOld=uinfo.searchCondition;
        SearchCondition item;

        // Sex
        item = (SearchCondition) list.get(0);
        // The sex label shown in row 0 is turned back into its stored code.
        sConOld.sex = OptionLookup.getSexCode(this, item.minValue);

        // Age
        item = (SearchCondition) list.get(1);
        // A picker index of 0 is stored as "0", the value loadConditionsFrom reads back as no
        // limit; any other index stores the shown text, such as "21".
        sConOld.minAge = (item.position == 0) ? "0" : item.minValue;
        // For the upper bound, hasUnit 0 likewise becomes "0".
        sConOld.maxAge = (item.hasUnit == 0) ? "0" : item.maxValue;

        // Area
        item = (SearchCondition) list.get(2);
        // The shown area name is turned back into a top-level index and then into its code.
        int index = LocationLookup.findSearchLocationIndex(this, item.minValue);
        sConOld.workLocation = LocationLookup.getSearchLocationCode(this, index);

        // The sub-location name is looked up within that top-level category, and its index is then
        // turned into the sub-location code.
        sConOld.workSubLocation = LocationLookup.getSearchLocationCodeInCategory(
                this, index, LocationLookup.findSearchNameIndexInCategory(
                        this, index, item.maxValue));

        // Height
        item = (SearchCondition) list.get(3);
        // Height uses the same index-0-to-"0" rule as age.
        sConOld.minHeight = (item.position == 0) ? "0" : item.minValue;
        sConOld.maxHeight = (item.hasUnit == 0) ? "0" : item.maxValue;

        // Marriage
        item = (SearchCondition) list.get(5);
        // Marriage, education and income are stored as Integer codes found from their shown texts;
        // the order in which the fields are written does not matter because each is independent.
        sConOld.marriage = Integer.valueOf(OptionLookup.getSearchMarriageCode(this,
                item.minValue));

        // Education
        item = (SearchCondition) list.get(6);
        sConOld.education = Integer.valueOf(OptionLookup.getSearchEducationCode(this,
                item.minValue));

        // Income
        item = (SearchCondition) list.get(4);
        sConOld.income = Integer.valueOf(OptionLookup.getSearchIncomeCode(this,
                item.minValue));

        // Hands the updated user info back to the config manager.
        AppServices.getInstance().getConfigManager().setCurrentUser(uinfo);
    }

    /**
     * Callback slot of the config popup dialogs. The <code>type</code> paramter
     * is the mapped action.
     */
    @Override
    public void onChange(int type, String param, int... value) {
        // ±年龄范围
        if (param != null && param.equals("age")) {
            // For age and height, value carries two picker indices: lower first, then upper.
            int lowerBound = value[0];
            int upperBound = value[1];

            // A lower index above the upper one is rejected with a toast and the row is left
            // unchanged, unless the upper index is 0; for example, 5 and 3 is rejected, while 5
            // and 0 is accepted.
            if (lowerBound > upperBound && upperBound != 0) {
                Toast.makeText(this, R.string.mate_selection_age_range_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Age is always row 1, whatever row was tapped.
                SearchCondition item = (SearchCondition) conditionList.get(1);
                // The text comes from the index and the index is then looked up again from that
                // text, so position and hasUnit always match what is shown.
                item.minValue = OptionLookup.getAgeMinText(this, lowerBound);
                item.position = OptionLookup.getAgeMinIndex(this, item.minValue);
                item.maxValue = OptionLookup.getAgeMaxText(this, upperBound);
                item.hasUnit = OptionLookup.getAgeMaxIndex(this, item.maxValue);
                // Only the in-memory condition is updated, with the no-limit text stored as "0".
                // It reaches storage only when saveConditions calls setCurrentUser.
                if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
                    // 修改年龄时,还要把内存中的数据自动保存
                    AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.minAge = item.minValue
                            .equals(getString(R.string.profile_text_no_limited)) ? "0"
                            : item.minValue;
                    // 修改年龄时,还要把内存中的数据自动保存
                    AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.maxAge = item.maxValue
                            .equals(getString(R.string.profile_text_no_limited)) ? "0"
                            : item.maxValue;
                }
            }

            // Rows are changed in place, so the list redraws only on this explicit call, which
            // runs after both the error and the update paths.
            adapter.notifyDataSetChanged();
        }

        // 身高范围
        else if (param != null && param.equals("height")) {
            int lowerBound = value[0];
            int upperBound = value[1];

            if (lowerBound > upperBound && upperBound != 0) {
                Toast.makeText(this, R.string.mate_selection_height_range_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Height is always row 3, and its update follows the same rules as age.
                SearchCondition item = (SearchCondition) conditionList.get(3);

                // Update the current option item list
                item.minValue = OptionLookup.getHeightMinText(this,
                        lowerBound);
                item.position = OptionLookup.getHeightMinIndex(this,item.minValue);

                item.maxValue = OptionLookup.getHeightMaxText(this,
                        upperBound);
                // Like age, the in-memory copy below stores the no-limit text as "0".
                item.hasUnit = OptionLookup.getHeightMaxIndex(this,item.maxValue);
                if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
                    // 修改身高时,还要把内存中的数据自动保存
                    AppServices
                            .getInstance()
                            .getConfigManager()
                            .getCurrentUser().searchCondition.minHeight = item.minValue
                            .equals(getString(R.string.profile_text_no_limited)) ? "0"
                            : item.minValue;
                    // 修改身高时,还要把内存中的数据自动保存
                    AppServices
                            .getInstance()
                            .getConfigManager()
                            .getCurrentUser().searchCondition.maxHeight = item.maxValue
                            .equals(getString(R.string.profile_text_no_limited)) ? "0"
                            : item.maxValue;
                }

            }

            adapter.notifyDataSetChanged();
        }

        // 出生地/所在地
        else if (param != null && param.equals("birthplace")) {
            // The location picker reports a top-level index and a sub-location index.
            int major = value[0];
            int minor = value[1];

            // Uses selectedIndex, so one branch serves both the area row (2) and the residence row
            // (15).
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = LocationLookup.getSearchLocationName(this, major);
            item.position = major;
            item.maxValue = LocationLookup.getSearchLocationNameInCategory(this, major, minor,
                    false);
            item.hasUnit = minor;
            if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
            	// Only the area row is copied into the user's work location; residence changes
            	// stay in the list.
            	if(selectedIndex == 2){
	                // 修改所在地时,还要把内存中的数据自动保存
	                AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.workLocation=
	                        LocationLookup.getSearchLocationCode(this,major);
	                // 修改所在地时,还要把内存中的数据自动保存
	                AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.workSubLocation=
	                        LocationLookup.getSearchLocationCodeInCategory(this, major, minor);
            	}
            }

            adapter.notifyDataSetChanged();
        }

        // Single-choice pickers, keyed by the dialog type
        switch (type) {
        // The case numbers are the type values passed to SinglePickerDialog in onCreateDialog; for
        // example, row 4 opens with type 1 and so lands here.
        case 1: {
            int income = value[0];

            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            // Picker index × 10 gives the income code. For example, index 3 gives 30, the same
            // value saved as income below.
            item.minValue = OptionLookup.getSearchIncomeText(this, income * 10);
            item.maxValue = "";
            // position is recomputed from the text rather than set to the raw index as other cases
            // do.
            item.position = OptionLookup.getSearchIncomeIndex(this, item.minValue);
            item.hasUnit = 0;
            if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
                // 修改收入时,还要把内存中的数据自动保存
                AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.income=income*10;
            }
            // Each case ends with a redraw because the row object is edited in place.
            adapter.notifyDataSetChanged();
        }
            break;

        // The picker index is used as the marriage code both in the row and in the user info, with
        // no scaling.
        case 2: {
            int marriage = value[0];

            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            item.minValue = OptionLookup.getSearchMarriageText(this, marriage);
            item.maxValue = "";
            item.position = marriage;
            item.hasUnit = 0;
            if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
                // 修改婚况时,还要把内存中的数据自动保存
                AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.marriage=marriage;
            }
            adapter.notifyDataSetChanged();
        }
            break;

        case 3: {
            int education = value[0];

            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            // Like income, the index is multiplied by 10 to get the code; for example, index 2
            // gives 20 for the text and the saved value, while position keeps the raw 2.
            item.minValue = OptionLookup.getSearchEducationText(this, education * 10);
            item.maxValue = "";
            item.position = education;
            item.hasUnit = 0;
            if (AppServices.getInstance().getConfigManager().getCurrentUser() != null) {
                // 修改学历时,还要把内存中的数据自动保存
                AppServices.getInstance().getConfigManager().getCurrentUser().searchCondition.education=
                        education*10;
            }
            adapter.notifyDataSetChanged();
        }
            break;

        // From here on, cases change only the row and are not copied into the user info.
        // saveConditions reads only rows 0 to 6, so these choices reach the search only through
        // the list passed to initQuery.
        case 4: {
            int zodiac = value[0];

            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            item.minValue = OptionLookup.getSearchZodiacText(this, zodiac);
            item.maxValue = "";
            item.position = zodiac;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 5: {
            int blood = value[0];

            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            item.minValue = OptionLookup.getSearchBloodtypeText(this, blood);
            item.maxValue = "";
            item.position = blood;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 6: {
            int house = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);

            item.minValue = OptionLookup.getSearchHouseText(this, house);
            item.maxValue = "";
            item.position = house;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 7: {
            int car = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchAutoText(this, car);
            item.maxValue = "";
            item.position = car;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 8: {
            int child = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchChildrenText(this, child);
            item.maxValue = "";
            item.position = child;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 9: {
            int level = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchLevelText(this, level);
            item.maxValue = "";
            item.position = level;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 10: {
            int profession = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchProfessionText(this, profession);
            item.maxValue = "";
            item.position = profession;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 11: {
            int company = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchCompanyText(this, company);
            item.maxValue = "";
            item.position = company;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;
        case 12: {
            int nation = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchNationText(this, nation);
            item.maxValue = "";
            item.position = nation;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        case 13:{
            int belief=value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSearchBeliefText(this, belief);
            item.maxValue = "";
            item.position = belief;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;
        // Type 24 comes from the photo row (18), which uses the avatar option array.
        case 24: {

            int avatar = value[0];
            SearchCondition item = (SearchCondition) conditionList
                    .get(selectedIndex);

            item.minValue = OptionLookup.getAvatarText(this, avatar);
            item.maxValue = "";
            item.position = avatar;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;

        // Type 25 comes from the sex row (0); it is not copied here, but saveConditions turns row
        // 0's text back into a sex code on submit.
        case 25: {
            int sex = value[0];
            SearchCondition item = (SearchCondition) conditionList.get(selectedIndex);
            item.minValue = OptionLookup.getSexText(this, sex);
            item.maxValue = "";
            item.position = sex;
            item.hasUnit = 0;

            adapter.notifyDataSetChanged();
        }
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is built before the adapter and ListView are wired, so the adapter receives the
        // loaded rows.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.searchconditionacticity2);

        // Create the options list from the saved user info, or with defaults.
        // 从内存中取出创建列表
        UserInfo uinfo = AppServices.getInstance().getConfigManager().getCurrentUser();

        // Without a current user the defaults are used; otherwise the user's saved condition
        // supplies the rows.
        if (uinfo==null){
        	loadDefaultConditions();
        }
        else
        	loadConditionsFrom(uinfo.searchCondition);

        // Normal condition list, always show
        listView = (ListView) findViewById(R.id.search_condition_list);

        // Footer --- expandable extra condition
        TextView btn = new TextView(this);
        // The footer TextView handles its own clicks through the toggle listener, which is given
        // the view so it can act on it.
        btn.setClickable(true);
        btn.setOnClickListener(new ExtraConditionToggleListener(this, btn));
        btn.setText(R.string.add_extra_condition);
        btn.setTextSize(20);
        LinearLayout layout = new LinearLayout(this);
        // -1 is MATCH_PARENT width, and 70 is a fixed height in pixels.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(-1, 70);
        btn.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(btn, layout_params);

        // Normal list, show base condition
        listView.addFooterView(layout);

        // addFooterView was called before setAdapter, which older Android versions require.
        adapter = new SearchConditionAdapter(this, this, conditionList);
        // Auto-notify is off, so every change must be followed by an explicit
        // notifyDataSetChanged, as onChange does.
        adapter.setNotifyOnChange(false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Button doSearchButton = (Button) findViewById(R.id.search_condition_button_doSearch);
        // The search button's listener receives this activity so it can start the submit.
        doSearchButton.setOnClickListener(new SearchConditionClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // The switch is on selectedIndex, not id; onItemClick sets both to the tapped position, so
        // they agree.
        switch (selectedIndex) {
        case 0:
            // The number before the option array is the type that onChange later receives, which
            // picks its case; for example, row 0 passes 25 and row 18 passes 24.
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(0),
                    25, getResources().getStringArray(
                            R.array.profile_sex_array));
            break;
        case 1:
            dialog = new AgeRangePickerDialog(this, this, (SearchCondition) conditionList.get(1));
            break;
        case 2:
            // The area row and the residence row (15) both use the location picker, and both are
            // handled by onChange's "birthplace" branch.
            dialog = new WorkLocationPickerDialog(this, this,
                    (SearchCondition) conditionList.get(2), 0);
            break;
        case 3:
            dialog = new HeightRangePickerDialog(this, this, (SearchCondition) conditionList.get(3));
            break;
        case 4:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(4),
                    1, getResources().getStringArray(
                            R.array.search_condition_income));
            break;
        case 5:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(5),
                    2, getResources().getStringArray(
                            R.array.search_condition_marriage));
            break;
        case 6:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(6),
                    3, getResources().getStringArray(
                            R.array.search_condition_education));
            break;
        case 7:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(7),
                    4, getResources().getStringArray(
                            R.array.search_condition_zodiac));
            break;
        case 8:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(8),
                    5, getResources().getStringArray(
                            R.array.search_condition_bloodtype));
            break;

        case 9:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(9),
                    6, getResources().getStringArray(
                            R.array.search_condition_house));
            break;

        case 10:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(10),
                    7, getResources().getStringArray(
                            R.array.search_condition_auto));
            break;
        case 11:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(11),
                    8, getResources().getStringArray(
                            R.array.search_condition_children));
            break;

        case 12:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(12),
                    9, getResources().getStringArray(
                            R.array.search_condition_level));
            break;

        case 13:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(13),
                    10, getResources().getStringArray(
                            R.array.search_condition_profession));
            break;

        case 14:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(14),
                    11, getResources().getStringArray(
                            R.array.search_condition_company));
            break;

        case 15:
            dialog = new WorkLocationPickerDialog(this, this,
                    (SearchCondition) conditionList.get(15), 0);
            break;

        case 16:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(16),
                    12, getResources().getStringArray(
                            R.array.search_condition_nation));
            break;

        case 17:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(17),
                    13, getResources().getStringArray(
                            R.array.search_condition_belief));
            break;

        case 18:
            dialog = new SinglePickerDialog(this, this, (SearchCondition) conditionList.get(18),
                    24, getResources()
                            .getStringArray(R.array.profile_avatar_array));
            break;

        default:
            // Any other index falls back to the base implementation.
            dialog = super.onCreateDialog(id);
            break;
        }

        return (Dialog) dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // This must be set before showDialog, because onCreateDialog and onChange both read it.
        selectedIndex = position;
        // The row position is used as the dialog id. Activity.showDialog creates a dialog only
        // once per id and reuses it after that, so each row's dialog is built a single time.
        showDialog(position);
    }
}
