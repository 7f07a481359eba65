/*
 * Lays out year, month and day wheels separated by fixed "/" slots, with years running from the
 * current year back through 99 earlier years. The day wheel's labels are swapped among 28-, 29-,
 * 30- and 31-entry arrays to fit the chosen month and year, both in setMonth and in the handler
 * the year and month wheels notify. currentdays records the array on show, so labels are reset
 * only when the length changes. The owner must call init before any setter or getter.
 */
package com.cyvaza.activity.scroller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间选择器
 */
public class DatePickerView extends ScrollPickerView{

	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH/mm");
	protected int yearIndex;
	protected int monthIndex;
	protected int dayIndex;
	/**
	 * Day arrays by length: days1 30, days2 31, days3 28, days4 29; currentdays points at one of
	 * them and is compared by identity.
	 */
	String[] months;
	String[] years;
	String[] days1;
	String[] days2;
	String[] days3;
	String[] days4;
	String[] currentdays;
	AbstractSlotView yearView,monthView,dayView;
	/**
	 * Runs when the year or month wheel signals a pick; it parses their current labels into a
	 * calendar year and month.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int labelIndex = yearView.getLabelIndex();
			int monthIndex2 = monthView.getLabelIndex();
			int year = Integer.parseInt(years[labelIndex]);
			int month = Integer.parseInt(months[monthIndex2]);
			if(month == 2){
	        	// Gregorian leap rule: a year divisible by 4 but not 100 is leap, as is one
	        	// divisible by 400, so 1900 gets 28 days and 2000 gets 29.
	        	if(((year%4==0)&&(year%100 != 0))||(year%400==0)){
	        		// The identity check skips resetting and redrawing when the day wheel already
	        		// shows this array.
	        		if(currentdays != days4){
	        			dayView.setLabels(days4);
	        			currentdays = days4;
	        			dayView.invalidate();
	        		}
	        	}else{
	        		if(currentdays != days3){
	        			dayView.setLabels(days3);
	        			currentdays = days3;
	        			dayView.invalidate();
	        		}
	        	}
	        }else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
	        	if(currentdays != days2){
	        		dayView.setLabels(days2);
	        		currentdays = days2;
	        		dayView.invalidate();
	        	}
	        }else{
	        	if(currentdays != days1){
	        		dayView.setLabels(days1);
	        		currentdays = days1;
	        		dayView.invalidate();
	        	}
	        }
		}
	};
	
	public DatePickerView(Context context) {
		super(context);
	}
	
	public DatePickerView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	/**
	 * Day labels start at "1", so wheel position 0 is day 1.
	 */
	public int getDay(){
		return getSlotIndex(this.dayIndex)+1;
	}
	public int getMonth(){
		return getSlotIndex(this.monthIndex)+1;
	}
	/**
	 * Years are stored newest first, so the label is parsed rather than derived from the position;
	 * position 0 is the current year.
	 */
	public int getYear(){
		return Integer.parseInt(years[getSlotIndex(this.yearIndex)]);
	}

	protected void init() {
		// Clears existing children so a repeated init does not append a second set of wheels.
		removeAllViews();
		Calendar cal = Calendar.getInstance();
		int current_year = cal.get(Calendar.YEAR);
		years = new String[100];
		for(int i=0;i<100;i++){
			years[i]=String.valueOf(current_year-i);
		}
		months = new String[12];
		for(int i=0;i<12;i++){
			months[i]=String.valueOf(i+1);
		}
		days1 = new String[30];
		for(int i=0;i<30;i++){
			days1[i]=String.valueOf(i+1);
		}
		days2 = new String[31];
		for(int i=0;i<31;i++){
			days2[i]=String.valueOf(i+1);
		}
		
		days3 = new String[28];
		for(int i=0;i<28;i++){
			days3[i]=String.valueOf(i+1);
		}
		days4 = new String[29];
		for(int i=0;i<29;i++){
			days4[i]=String.valueOf(i+1);
		}
		
		// Child order is 0 year, 1 "/", 2 month, 3 "/", 4 day; the indices assigned below must
		// match it.
		addSlot(years, 5, ScrollType.Ranged);
		addSlot(new String[]{"/"}, 1, ScrollType.None);
		addSlot(months, 5, ScrollType.Ranged);
		addSlot(new String[]{"/"}, 1, ScrollType.None);
		addSlot(days1, 5, ScrollType.Ranged);
		// The day wheel starts with the 30-day array, and currentdays is set to match.
		currentdays = days1;
		yearIndex=0;
		monthIndex=2;
		dayIndex=4;
		yearView = (AbstractSlotView) getChildAt(yearIndex);
		monthView = (AbstractSlotView) getChildAt(monthIndex);
		dayView = (AbstractSlotView) getChildAt(dayIndex);
		// Only year and month changes can alter the number of days, so the day wheel gets no
		// handler.
		yearView.setPickHandler(handler);
		monthView.setPickHandler(handler);
	}


	public void setDay(int day, boolean anim) {
		if(anim){
			setSlotIndexByScroll(dayIndex, day);
		}else{
			setSlotIndex(dayIndex, day);
		}
	}

	public void setMonth(int month, boolean anim) {
		monthView.oldIndex = month;
		if(anim){
			setSlotIndexByScroll(monthIndex, month);
		}else{
			setSlotIndex(monthIndex, month);
		}
        // Uses whatever year the year wheel shows now, so calling setYear first matters for
        // February.
        int year = Integer.parseInt(years[yearView.getLabelIndex()]);
        // The parameter is a zero-based position; adding 1 gives the calendar month, so position 1
        // becomes 2, February.
        month=month+1;
        if(month == 2){
        	if(((year%4==0)&&(year%100 != 0))||(year%400==0)){
        		if(currentdays != days4){
        			dayView.setLabels(days4);
        			currentdays = days4;
        			dayView.invalidate();
        		}
        	}else{
        		if(currentdays != days3){
        			dayView.setLabels(days3);
        			currentdays = days3;
        			dayView.invalidate();
        		}
        	}
        }else if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
        	if(currentdays != days2){
        		dayView.setLabels(days2);
        		currentdays = days2;
        		dayView.invalidate();
        	}
        }else{
        	if(currentdays != days1){
        		dayView.setLabels(days1);
        		currentdays = days1;
        		dayView.invalidate();
        	}
        }
	}

	public void setYear(int year, boolean anim) {
		int current_year = Calendar.getInstance().get(Calendar.YEAR);
		// Converts a calendar year into a position in the newest-first list: with current year Y,
		// year Y-30 becomes position 30.
		year = current_year - year;
		yearView.oldIndex = year;
		if(anim){
			setSlotIndexByScroll(yearIndex, year);
		}else{
			setSlotIndex(yearIndex, year);
		}
	}
}
