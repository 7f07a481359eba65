/*
 * Builds list rows for missed encounters. getView inflates the locationcell layout only when no
 * recycled view is given, caches its child views in a LocationCellHolder tag, then bindView fills
 * the row from the owner's encounterList at that position. Rows read owner.encounterList, not the
 * list handed to the ArrayAdapter base, so both must hold the same data for counts and contents to
 * agree. One StringBuffer is cleared and reused for each composed text.
 */
package com.cyvaza.activity.square.missedencounters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MissedEncountersAdapter extends ArrayAdapter
{	
	final MissedEncounters owner;
	/**
	 * Scratch buffer, reset with setLength(0) before each composed string.
	 */
	StringBuffer textBuilder = new StringBuffer();
	
	MissedEncountersAdapter(MissedEncounters missedencounters, Activity activity, List list)
    {
        super(activity, R.layout.locationcell, list);
        owner = missedencounters;
        this.activity = activity;
    }
	
	public void bindView(View view, int position){
		LocationCellHolder holder = (LocationCellHolder)view.getTag();
		// Recycled views move between positions, so the holder's position is rewritten on every
		// bind.
		holder.position = position;
		ImageView imageview = holder.headImage;
		owner.loadHeadImage(imageview, position);
		holder.nicknameText.setText(((EncounterItem)owner.encounterList.get(position)).nickname);
		// workLocation is turned into a string for the code lookup; its index then picks the
		// category searched for workSubLocation.
		int whereIndex = LocationLookup.findWorkCodeIndex(activity, ""+((EncounterItem)owner.encounterList.get(position)).workLocation);
		int whatIndex = LocationLookup.findWorkCodeIndexInCategory(activity, whereIndex,
				""+((EncounterItem)owner.encounterList.get(position)).workSubLocation);
		textBuilder.setLength(0);
		
		// The first info line is the age_height text, a bar, then the work location name followed
		// directly by the sub-location name.
		textBuilder.append(String.format(owner.getString(R.string.age_height),((EncounterItem)owner.encounterList.get(position)).age,((EncounterItem)owner.encounterList.get(position)).height));
		textBuilder.append("|");
		textBuilder.append(LocationLookup.getWorkLocationName(activity, whereIndex));
		textBuilder.append(LocationLookup.getWorkLocationNameInCategory(activity, whereIndex, whatIndex, false));
		holder.basicInfoText.setText(textBuilder.toString());
		
		textBuilder.setLength(0);
		// The second info line joins the education and income labels with a bar.
		textBuilder.append(OptionLookup.getEducationText(owner.context, ((EncounterItem)owner.encounterList.get(position)).education));
		textBuilder.append("|");
		textBuilder.append(OptionLookup.getIncomeText(owner.context, ((EncounterItem)owner.encounterList.get(position)).income));
		holder.educationIncomeText.setText(textBuilder);
		
		int serviceResId = owner.getServiceTypeResId(((EncounterItem)owner.encounterList.get(position)).serviceType);
		// A -1 result means no matching string, so the none label is shown.
		if(serviceResId != -1)
			  holder.serviceTypeText.setText(serviceResId);
			else
			  holder.serviceTypeText.setText(R.string.user_service_type_none);
		// missedCount is a string, so setText shows it as text; an int here would be read as a
		// resource id.
		holder.missedCountText.setText(((EncounterItem)owner.encounterList.get(position)).missedCount);
		
		Calendar calendar=Calendar.getInstance();
		// lastMissedTime is in seconds; multiplying by 1000L gives milliseconds in long
		// arithmetic, so 90 becomes 90000.
		calendar.setTimeInMillis(1000L * ((EncounterItem)owner.encounterList.get(position)).lastMissedTime);
		
		// Formats in the device's default time zone, appended after the last_missed_time prefix.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = calendar.getTime();
		
		StringBuffer dateFormatBuffer = new StringBuffer(owner.getString(R.string.last_missed_time));
		
		dateFormatBuffer.append(format.format(date));
		
		holder.lastTimeText.setText(dateFormatBuffer.toString());
		
		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
    {
        if(view == null)
        {
            // attachToRoot is false so the parent supplies layout params while the list itself
            // adds the row.
            view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(R.layout.locationcell, parent, false);
            LocationCellHolder holder = new LocationCellHolder();
            holder.headImage = (ImageView)view.findViewById(R.id.location_cell_head_image);
            holder.onlineImage = (ImageView)view.findViewById(R.id.location_cell_online_image);
            holder.nicknameText = (TextView)view.findViewById(R.id.location_cell_text0);
            holder.basicInfoText = (TextView)view.findViewById(R.id.location_cell_text1);
            holder.educationIncomeText = (TextView)view.findViewById(R.id.location_cell_text2);
            holder.serviceTypeText = (TextView)view.findViewById(R.id.location_cell_text3);
            holder.missedCountText = (TextView)view.findViewById(R.id.location_cell_text5);
            holder.lastTimeText = (TextView)view.findViewById(R.id.location_cell_last_timestamp);
            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(holder);
        }
        bindView(view, position);
        return view;
    }
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	
	/**
	 * Activity used for inflation and for the location lookups; set in the constructor.
	 */
	Activity activity;
}
