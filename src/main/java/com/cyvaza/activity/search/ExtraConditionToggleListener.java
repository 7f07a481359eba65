/*
 * Switches the condition list between the default set and a trimmed set on each click, updating
 * the button label and refreshing the adapter. The activity's loaded flag records which set is
 * showing.
 */
package com.cyvaza.activity.search;

import android.view.View;
import android.widget.TextView;

import com.cyvaza.R;

class ExtraConditionToggleListener implements View.OnClickListener {

	final SearchConditionActivity activity;
	final TextView toggleButton;
	
	ExtraConditionToggleListener(SearchConditionActivity activity, TextView button) {
		this.activity = activity;
		this.toggleButton = button;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.loaded) {
			activity.trimConditions();
			toggleButton.setText(R.string.add_extra_condition);
			activity.adapter.notifyDataSetChanged();
		}
		else {
			activity.addDefaultConditions();
			toggleButton.setText(R.string.remove_extra_condition);
			activity.adapter.notifyDataSetChanged();
		}
		// Flipped after either branch so the next click takes the other path; e.g. loaded false
		// adds the defaults, relabels to remove, and leaves loaded true.
		activity.loaded = !activity.loaded;
	}
}
