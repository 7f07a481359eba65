/*
 * Opens either a single-height wheel or a minimum/maximum pair, chosen by the first optional
 * boolean, and seeds it from a SearchCondition. On submit it reports under "height" with one value
 * or two, and range mode applies the same minimum-above-maximum rejection and rollback as the age
 * dialog.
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
 * 身高选择器对话框
 */

public class HeightRangePickerDialog extends AlertDialog {
	HeightRangePickerView heightPicker;
	OnChangeListener listener;
	private SearchCondition cell;
	int minIndex;
	int maxIndex;
	boolean isSimple;
	Context mContext;
	private Button submit;
	/**
	 * With no boolean passed, isSimple stays false and range mode is used; any values after the
	 * first are ignored.
	 */
	public HeightRangePickerDialog(Context context, OnChangeListener listener, SearchCondition cell, boolean... types) {
		super(context);
		mContext = context;
		this.listener = listener;
		this.cell = cell;
		if (types.length > 0) {
			this.isSimple = types[0];
		}
	}
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.height_scroller_picker);
		heightPicker = (HeightRangePickerView) findViewById(R.id.heightpicker);
		submit = (Button) findViewById(R.id.submit);
		// The view's init receives the mode before any setter positions a wheel.
		if (isSimple) {
			// 1: single height, 2: height range
			heightPicker.init(1); 
			// Single mode is seeded only from cell.position; cell.hasUnit is unused here.
			heightPicker.setRegHeight(cell.position, true);
		} else {
			minIndex = cell.position;
			maxIndex = cell.hasUnit;
			heightPicker.init(2);
			heightPicker.setMinHeight(minIndex , true);
			heightPicker.setMaxHeight(maxIndex,true);
		}
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSimple) {
					// Single mode has no validation and always reports and closes.
					int h = heightPicker.getRegHeight();
					listener.onChange(-1, "height", h);
				} else {
					int height_max = heightPicker.getMaxHeight();
					int height_min = heightPicker.getMinHeight();
					// A maximum of 0 is exempt: min 10 with max 4 is rejected and the wheels jump
					// back to minIndex and maxIndex, while min 10 with max 0 is accepted.
					if (height_min > height_max && height_max != 0) {
						heightPicker.setMaxHeight(maxIndex, false);
						heightPicker.setMinHeight(minIndex, false);
						Toast.makeText(mContext, R.string.mate_selection_height_range_error, Toast.LENGTH_SHORT).show();
						return;
					} else {
						minIndex = height_min;
						maxIndex = height_max;
						listener.onChange(-1, "height", minIndex, maxIndex);
					}
				}
				heightPicker.destroy();
				dismiss();
			}
		});
	}
}
