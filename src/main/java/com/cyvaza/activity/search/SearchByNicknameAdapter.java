/*
 * Shows the nickname screen's conditions as searchconditioncell rows. getView inflates a row only
 * when none is recycled and keeps its views in a holder on the row's tag; bindItemView then fills
 * in title and detail text by position. Rows are reused, so every bind rewrites both texts.
 */
package com.cyvaza.activity.search;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

class SearchByNicknameAdapter extends ArrayAdapter {

	final SearchByNicknameActivity activity;
	Activity context;

	public SearchByNicknameAdapter(SearchByNicknameActivity activity, Activity context, List list) {
		super(context, R.layout.searchconditioncell, list);
		this.activity = activity;
		this.context = context;
		
	}
	/**
	 * Reads entries from activity.items rather than the list given to the constructor. The two
	 * must hold the same entries in the same order for the row count and the bound row to agree.
	 */
	public void bindItemView(View view, int x) {
		SearchByNicknameViewHolder holder = (SearchByNicknameViewHolder) view.getTag();
		
		holder.position = x;
		view.setTag(holder);
		holder.titleView.setText(((SearchCondition)(activity.items.get(x))).label);
		// Position 1 is shown as a min-max range. The age suffix is added only when hasUnit is
		// non-zero; e.g. min "20", max "30", hasUnit 1 gives "20-30" plus the age_title string.
		if (1 == x) { //如果是年龄，后面需要加上"岁"
			StringBuffer buffer = new StringBuffer();
			buffer.append((((SearchCondition)(activity.items.get(x))).minValue));
			buffer.append("-");
			buffer.append((((SearchCondition)(activity.items.get(x))).maxValue));
			if(0 != ((SearchCondition)(activity.items.get(x))).hasUnit) {
				buffer.append(activity.getResources().getString(R.string.age_title));
			}
			holder.detailView.setText(buffer.toString());
		}
		else if(2 == x) {
			// Position 2 shows min and max joined by one space.
			holder.detailView.setText(((SearchCondition)(activity.items.get(x))).minValue + " " + ((SearchCondition)(activity.items.get(x))).maxValue);
		}
		else { 
				String maxText = ((SearchCondition)(activity.items.get(x))).maxValue;
				// A null or empty max becomes empty text, so only minValue is shown; e.g. min "A",
				// max null gives "A".
				if(null == maxText || maxText.equals("")) {
					maxText = "";
				}
				holder.detailView.setText(((SearchCondition)(activity.items.get(x))).minValue + maxText);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and given a holder. Recycled rows already carry one in their
		// tag, and bindItemView depends on that.
		if (null == convertView) {
			LayoutInflater infla = (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infla.inflate(R.layout.searchconditioncell, parent, false);
			SearchByNicknameViewHolder holder = new SearchByNicknameViewHolder();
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
