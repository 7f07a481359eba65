/*
 * Shows a date picker seeded with a year, month and day, and on submit reads the wheels back,
 * passes them to the listener under "date" and dismisses. The constructor's month and day go
 * straight to the view's setters as wheel positions, while the listener receives the getters'
 * 1-based values.
 */
package com.cyvaza.activity.scroller;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvaza.R;

public class DatePickerDialog extends AlertDialog{
		DatePickerView datePicker;
		int year,month,day;
		OnChangeListener listener;
		private Context mContext;
		private Button submit;
		public DatePickerDialog(Context context, OnChangeListener listener,int year,int month,int day) {
			super(context);
			mContext = context;
			this.listener = listener;
			this.year = year;
			this.month = month;
			this.day = day;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.date_scroller_picker);
			datePicker = (DatePickerView) findViewById(R.id.datepicker);
			// Must run before the setters, since they use the slot views that init assigns;
			// DatePickerView's constructors do not call it.
			datePicker.init();
			submit = (Button) findViewById(R.id.submit);
			// Year is set before month because setMonth reads the year wheel's label to size
			// February.
			datePicker.setYear(year, false);
			datePicker.setMonth(month, false);
			datePicker.setDay(day, false);
			submit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
		        	year = datePicker.getYear();
		        	month = datePicker.getMonth();
		        	day = datePicker.getDay();
					listener.onChange(-1, "date", year,month,day );
		        	dismiss();
		        	datePicker.destroy();
				}
				
			});
		};
}
