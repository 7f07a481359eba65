/*
 * Shows the condition screen's conditionList as searchconditioncell rows. getView inflates a row
 * only when none is recycled and stores its views in a holder on the tag. bindItemView formats the
 * detail text by position: ranges at positions 1 and 3 with optional unit suffixes, space-joined
 * text at position 2, and min followed by max elsewhere. The meaning of each row therefore depends
 * on its index in conditionList.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

class SearchConditionAdapter extends ArrayAdapter {

	final SearchConditionActivity activity;
	Activity context;

	public SearchConditionAdapter(SearchConditionActivity activity, Activity context, List list) {
		super(context, R.layout.searchconditioncell, list);
		this.activity = activity;
		this.context = context;
		
	}
	/**
	 * Resources are fetched once per bind for the unit suffix strings used below.
	 */
	public void bindItemView(View view, int x) {
		Resources rc = context.getResources(); 
		SearchConditionViewHolder holder = (SearchConditionViewHolder) view.getTag();
		
		holder.position = x;
		view.setTag(holder);
		holder.titleView.setText(((SearchCondition) activity.conditionList.get(x)).label);
		// For the age range, e.g. min "20", max "30", hasUnit 1 gives "20-30" plus the age_title
		// string, and hasUnit 0 gives plain "20-30".
		if (1 == x) { //如果是年龄，后面需要加上"岁"
			StringBuffer buffer = new StringBuffer();
			buffer.append((((SearchCondition) activity.conditionList.get(x)).minValue));
			buffer.append("-");
			buffer.append((((SearchCondition) activity.conditionList.get(x)).maxValue));
			if(0 != ((SearchCondition) activity.conditionList.get(x)).hasUnit){
				buffer.append(rc.getString(R.string.age_title));
			}
			holder.detailView.setText(buffer.toString());
		}
		else if(2 == x) {
			// Position 2 joins min and max with a single space.
			holder.detailView.setText(((SearchCondition) activity.conditionList.get(x)).minValue + " " + ((SearchCondition) activity.conditionList.get(x)).maxValue);
		}
		else { 
			// For the height range, e.g. min "160", max "175", hasUnit non-zero gives "160-175"
			// plus the cm string.
			if(3 == x) { //身高后面需要加上"CM"
				StringBuffer buffer = new StringBuffer();
				buffer.append((((SearchCondition) activity.conditionList.get(x)).minValue));
				buffer.append("-");
				buffer.append((((SearchCondition) activity.conditionList.get(x)).maxValue));
				if(0 != ((SearchCondition) activity.conditionList.get(x)).hasUnit){
					buffer.append(rc.getString(R.string.cm));
				}
				holder.detailView.setText(buffer.toString());
			}
			else {
				String maxText = ((SearchCondition) activity.conditionList.get(x)).maxValue;
				// A null or empty max becomes empty, so the row shows only minValue with no "null"
				// text.
				if(null == maxText || maxText.equals("")){
					maxText = "";
				}
				holder.detailView.setText(((SearchCondition) activity.conditionList.get(x)).minValue + maxText);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row gets a new holder. Recycled rows keep theirs in the tag, and
		// bindItemView casts it back.
		if (null == convertView) {
			LayoutInflater infla = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infla.inflate(R.layout.searchconditioncell, parent, false);
			SearchConditionViewHolder holder = new SearchConditionViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.mateselection_cell_title);
			holder.detailView = (TextView) convertView.findViewById(R.id.mateselection_cell_detail);
			holder.imageView = (ImageView) convertView.findViewById(R.id.mateselection_cell_image);
			convertView.setTag(holder);
		}
		bindItemView(convertView, position);
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
