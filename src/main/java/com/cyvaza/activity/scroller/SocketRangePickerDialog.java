/*
 * Shows a two-column range picker and presets it from the condition's stored values, each reduced
 * by one. On submit it checks the pair, reports it through onChange with which -1 and the name
 * "age", then destroys the picker and dismisses. minIndex and maxIndex hold the last accepted
 * pair, which is used to reset the slots when a submission is rejected.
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

public class SocketRangePickerDialog extends AlertDialog{
	SocketRangePickerView socketPicker;
    Context mContext;
	private Button  submit;
	OnChangeListener listener;
	SearchCondition cell;
	int minIndex;
	int maxIndex;
	public SocketRangePickerDialog(Context context,OnChangeListener listener,SearchCondition cell)
	{
		super(context);
		this.mContext=context;
		this.listener=listener;
		this.cell=cell;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_scroller_picker);
		socketPicker=(SocketRangePickerView)findViewById(R.id.socketpicker);
		submit=(Button)findViewById(R.id.submit);
		
		//根据当前值设置初始位置
		minIndex=cell.position-1;
		maxIndex=cell.hasUnit-1;
		socketPicker.setMaxAge(maxIndex, true);
		socketPicker.setMinAge(minIndex, true);
		
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int max=socketPicker.getMaxAge();
				int min=socketPicker.getMinAge();
				// A max index of 0 skips the check. Otherwise min must be below max. A rejected
				// pair resets both slots and shows a toast, and the dialog stays open.
				if((min>=max) &&(max!=0)){
					// Jumps back without animation to the last accepted indices, which at first
					// are the presets.
					socketPicker.setMaxAge(maxIndex, false);
					socketPicker.setMinAge(minIndex, false);
					Toast.makeText(mContext, R.string.socket_time_range_error, Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					// The values reported are raw slot indices, with no one added back.
					minIndex=min;
					maxIndex=max;
					listener.onChange(-1,"age",minIndex,maxIndex);
				}
				socketPicker.destroy();
				dismiss();
			}
		});
	}
}
