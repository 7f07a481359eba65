/*
 * Shows a two-wheel age picker seeded from a SearchCondition and, on submit, either rejects a
 * minimum above the maximum by rolling the wheels back or reports the pair through
 * OnChangeListener and closes. minIndex and maxIndex hold the last accepted wheel positions, which
 * a rejected submit restores.
 */
package com.cyvaza.activity.scroller;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyvaza.R;
import com.cyvaza.activity.search.SearchCondition;

/** 
 * 年龄选择器
 */

public class AgeRangePickerDialog extends AlertDialog {	
	AgeRangePickerView agePicker;
	OnChangeListener listener;
	SearchCondition cell;
	int minIndex;
	int maxIndex;
	Context mContext;
	private Button submit;
	
	public AgeRangePickerDialog(Context context, OnChangeListener listener, SearchCondition cell) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.cell = cell;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age_scroller_picker);
		agePicker = (AgeRangePickerView) findViewById(R.id.agepicker);
		submit = (Button) findViewById(R.id.submit);
		// cell.position seeds the minimum wheel and cell.hasUnit the maximum; both are wheel
		// positions, not ages.
		minIndex = cell.position;
		maxIndex = cell.hasUnit;
		agePicker.setMaxAge(maxIndex, true);
		agePicker.setMinAge(minIndex, true);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int age_max = agePicker.getMaxAge();
				int age_min = agePicker.getMinAge();
				// A maximum of 0 bypasses the check: min 5 with max 3 is rejected, but min 5 with
				// max 0 is accepted.
				if (age_min > age_max && age_max != 0) {
					// Rollback jumps without animation so the wheels show the restored positions
					// at once.
					agePicker.setMaxAge(maxIndex, false);
					agePicker.setMinAge(minIndex, false);
					Toast.makeText(mContext, R.string.mate_selection_age_range_error, Toast.LENGTH_SHORT).show();
					return;
				} else {
					minIndex = age_min;
					maxIndex = age_max;
					listener.onChange(-1, "age", minIndex, maxIndex);
				}
				// Reached only on acceptance, since rejection returns early and leaves the dialog
				// open.
				agePicker.destroy();
				dismiss();
			}

		});
	}
}
