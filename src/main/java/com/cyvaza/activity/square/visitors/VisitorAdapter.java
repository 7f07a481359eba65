/*
 * Binds the shared visitor list to ListView rows. getView inflates a row and its ViewHolder only
 * when no recycled view is given, then bindView fills the holder from the VisitorInfo at that
 * position, read straight from Visitors.visitorList. Visitors loads the portrait, and lookup
 * helpers turn the numeric location, education and income codes into display text.
 */
package com.cyvaza.activity.square.visitors;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.util.LocationLookup;
import com.cyvaza.util.OptionLookup;

import java.util.Calendar;
import java.util.List;

/**
 * customize a ListAdapter to control row-view style.
 */
public class VisitorAdapter extends ArrayAdapter
{
    Activity context;
    final Visitors visitors;
    /**
     * The list passed in is Visitors.visitorList itself, the same list bindView reads by position.
     */
    VisitorAdapter(Visitors visitors1, Activity activity, List list)
    {
        super(activity, R.layout.locationcell, list);
        visitors = visitors1;
        context = activity;
    }
   
    public void bindView(View convertView, int position)
    {
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        // portrait
        ImageView portrait = holder.avatar;
        // Shows a cached bitmap, fetches one, or falls back to the placeholder; while the list
        // scrolls, only a cache hit or the placeholder appears.
        visitors.loadPortrait(portrait, position);
        // 昵称
        holder.nickname.setText(((VisitorInfo)visitors.visitorList.get(position)).nickname);
        
        int workLocation = LocationLookup.findWorkCodeIndex(this.context, (((VisitorInfo) visitors.visitorList.get(position)).workLocation)+"");
        // The sub-location index is looked up within the category found for the work location, so
        // the first lookup has to run first.
        int workSubLocation = LocationLookup.findWorkCodeIndexInCategory(this.context, workLocation,(((VisitorInfo) visitors.visitorList.get(position)).workSubLocation)+"");
        int age = ((VisitorInfo)visitors.visitorList.get(position)).age;
        // height is stored as a string, so a value that isn't a plain integer makes parseInt throw
        // NumberFormatException here.
        int height = Integer.parseInt(((VisitorInfo)visitors.visitorList.get(position)).height);
        
        StringBuffer buffer = new StringBuffer();
        // The resulting text is the formatted age and height, a bar, then the location name
        // followed directly by the sub-location name with no separator.
        buffer.append(String.format(visitors.getString(R.string.age_height), age, height)).append("|")
        .append(LocationLookup.getWorkLocationName(this.context, workLocation))
        .append(LocationLookup.getWorkLocationNameInCategory(this.context, workLocation, workSubLocation, false));
        holder.ageHeightLocation.setText(buffer.toString());
        holder.eduIncome.setText(OptionLookup.getEducationText(visitors.context, ((VisitorInfo)visitors.visitorList.get(position)).education)
                +"|"+OptionLookup.getIncomeText(visitors.context, (((VisitorInfo)visitors.visitorList.get(position)).income)));
        
        Calendar calendar = Calendar.getInstance();
        // visitTime is in seconds and is scaled to milliseconds; for example, 86400 becomes
        // 86,400,000 ms, one day after the epoch.
        calendar.setTimeInMillis(1000 * (((VisitorInfo)visitors.visitorList.get(position)).visitTime));
        // Calendar.MONTH counts from 0, hence the +1; month, day and hour are read in the device's
        // default time zone.
        String timeStamp = String.format(visitors.getString(R.string.timestamp_template), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));
        holder.lastVisitTime.setText(timeStamp);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder as its tag, which bindView reads.
        if (convertView == null)
        {
            // inflate cell view from xml template.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.visitorcell, parent, false);
            
            final ViewHolder holder = new ViewHolder();
            holder.avatar = (ImageView) rowView.findViewById(R.id.visitor_head_image);
            holder.ageHeightLocation = (TextView)rowView.findViewById(R.id.visitor_age_height_loc);
            holder.nickname = (TextView)rowView.findViewById(R.id.visitor_nickname);
            holder.eduIncome = (TextView)rowView.findViewById(R.id.visitor_edu_income);
            holder.lastVisitTime = (TextView)rowView.findViewById(R.id.visitor_last_timestamp);
            rowView.setTag(holder);
        }
        else
        {
            ViewHolder holder = (ViewHolder) rowView.getTag();
        }
        bindView(rowView,position);
        return rowView;
    }
    
    /**
     * Visitors turns auto-notify off, so this is called explicitly when data is parsed, when a
     * portrait arrives and when scrolling stops, rebinding the visible rows.
     */
    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }
}
