package com.cyvaza.activity.register;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import com.cyvaza.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 生日选择：年龄须在18到99岁之间
 */
class BirthDateSetListener implements DatePickerDialog.OnDateSetListener {
	final private RegisterActivity activity;

	BirthDateSetListener(RegisterActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar gCalendar = Calendar.getInstance(Locale.CHINA);
		Date gDate = new Date();
		gCalendar.setTime(gDate);
		int gTodayYear = gCalendar.get(Calendar.YEAR);
		int gTodayMonth = gCalendar.get(Calendar.MONTH);
		int gTodayDay = gCalendar.get(Calendar.DAY_OF_MONTH);
		boolean gBirthdayPending = monthOfYear > gTodayMonth
				|| (monthOfYear == gTodayMonth && dayOfMonth > gTodayDay);
		// With a current year N, dates in N-99 through N-18 pass, but a date in N-18
		// passes only if its birthday has already come this year.
		if ((year > gTodayYear - 18) || (year == gTodayYear - 18 && gBirthdayPending)
				|| (year < gTodayYear - 99)) {
			Toast.makeText(activity.context, R.string.err_birth_year,
					Toast.LENGTH_LONG).show();
		} else {
			activity.year = year;
			// monthOfYear is zero-based, as DatePicker supplies it.
			activity.month = monthOfYear;
			activity.day = dayOfMonth;
			activity.updateBirthdayItem();
			activity.adapter.notifyDataSetChanged();
		}
	}
}
