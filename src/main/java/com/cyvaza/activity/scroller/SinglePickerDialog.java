/*
 * Shows a one-column picker titled with the condition's label and starts it at the condition's
 * stored position. On submit it passes the chosen index to the listener's onChange with a null
 * name, then dismisses. If setFlag(true) is called before the dialog is created, the first option
 * is dropped and indices shift by one both ways.
 */
package com.cyvaza.activity.scroller;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.activity.search.SearchCondition;

public class SinglePickerDialog extends AlertDialog{

	private Button  submit;
	private Context mContext;
	OnChangeListener listener;
	SinglePickerView picker;
	SearchCondition cell;
	int name;
	String title;
	String[] arrs;
	boolean flag;
	public SinglePickerDialog(Context context,OnChangeListener listener,SearchCondition cell,int name,String[] arrs)
	{
		super(context);
		this.mContext=context;
		this.listener=listener;
		this.cell=cell;
		this.name=name;
		this.title=cell.label;
		this.arrs=arrs;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_scroller_picker);
		submit=(Button)findViewById(R.id.submit);
		TextView tvTitle=(TextView)findViewById(R.id.title);
		tvTitle.setText(title);
		int tempValue=cell.position;
		
		//picker初始化
		picker=(SinglePickerView)findViewById(R.id.picker);
		
		//根据当前值设置初始位置
		if(flag){
			// With four options and flag set, the picker shows options 1 to 3; stored position 2
			// starts at index 1, and position 0 also maps to index 0.
			String[] arr2=new String[arrs.length-1];
			System.arraycopy(arrs, 1, arr2, 0, arr2.length);
			picker.init(arr2);
			picker.setIndex(tempValue==0?0:tempValue-1, false);
		}
		else{
			picker.init(arrs);
			picker.setIndex(tempValue, false);
		}

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(flag){
					// Adds one back, so the value reported indexes the full arrs array.
					listener.onChange(name, null,picker.getIndex()+1);
				}
				else{
					listener.onChange(name, null,picker.getIndex());
				}
				dismiss();
				picker.destroy();
			}
		});
	}
	
	/**
	 * Returns this for chaining; onCreate and the submit handler both read flag.
	 */
	public SinglePickerDialog setFlag(boolean flag) {
		this.flag = flag;
		return this;
	}
}
