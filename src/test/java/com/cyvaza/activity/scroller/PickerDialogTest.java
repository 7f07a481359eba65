/*
 * Builds each picker dialog over a bare Activity with the arguments its screen passes, drags its
 * slots with synthetic touch events and confirms. One shared listener records the last callback.
 * The tag is the name when which is -1 and the number otherwise, and a null tag means nothing was
 * confirmed. settle idles the main looper for three seconds so that slot motion finishes. draw
 * renders one frame, which the tests need before reading a slot whose list depends on another,
 * such as days or cities.
 */
package com.cyvaza.activity.scroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.R;
import com.cyvaza.activity.search.SearchCondition;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each picker opened as its screen opens it: the user moves a slot, confirms, and the screen's
 * listener gets the chosen values.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerDialogTest {
	private Activity activity;
	private String tag;
	private int[] values;
	/**
	 * Fields start null for each test, so a refused choice leaves tag null.
	 */
	private final OnChangeListener listener = new OnChangeListener() {
		@Override
		public void onChange(int which, String name, int... v) {
			tag = which == -1 ? name : String.valueOf(which);
			values = v;
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The third value is stored as hasUnit; the range pickers here read it as the upper slot's
	 * start, such as 21 for the push window.
	 */
	private static SearchCondition cell(String label, int position, int hasUnit) {
		SearchCondition c = new SearchCondition();
		c.label = label;
		c.position = position;
		c.hasUnit = hasUnit;
		return c;
	}

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Renders one frame, as the screen would after a slot moved. */
	private static void draw(View v) {
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		settle();
	}

	/** Drags a slot up by the given number of rows and lets it come to rest. */
	private static void drag(AbstractSlotView slot, int rows) {
		long t = SystemClock.uptimeMillis();
		// Starts mid-slot and moves up by whole rows. With height 300, labelHeight 40 and 2 rows,
		// the drag goes from 150 to 70. Moving up advances to later entries.
		int y = slot.getHeight() / 2;
		int to = y - rows * slot.labelHeight;
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10, (y + to) / 2, 0));
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, to, 0));
		// A last move at the same spot, 500 ms later, keeps the release speed near zero, so the
		// slot rests on the dragged row.
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 10, to, 0));
		slot.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, to, 0));
		settle();
	}

	private static void submit(Dialog d) {
		d.findViewById(R.id.submit).performClick();
		settle();
	}

	private static void show(Dialog d) {
		d.show();
		settle();
	}

	@Test
	public void ageRangeDraggedAndConfirmed() {
		// SearchConditionActivity's default: no limit to 21
		String[] max = activity.getResources().getStringArray(R.array.age_range_picker_max);
		AgeRangePickerDialog d = new AgeRangePickerDialog(activity, listener,
				cell("Age", 0, Arrays.asList(max).indexOf("21")));
		show(d);
		// The upper slot starts at the index of "21".
		assertEquals("21", max[d.agePicker.getMaxAge()]);
		// 24 to 21 is refused, and the dialog stays for another choice
		drag((AbstractSlotView) d.agePicker.getChildAt(0), 7);
		submit(d);
		assertNull(tag);
		assertTrue(d.isShowing());
		drag((AbstractSlotView) d.agePicker.getChildAt(0), 7);
		// The upper slot moves nine rows, from 21 to 30; values are indexes into the min and max
		// arrays.
		drag((AbstractSlotView) d.agePicker.getChildAt(1), 9);
		submit(d);
		assertEquals("age", tag);
		assertEquals("24", activity.getResources().getStringArray(R.array.age_range_picker_min)[values[0]]);
		assertEquals("30", max[values[1]]);
	}

	@Test
	public void registerHeightDraggedAndConfirmed() {
		String[] heights = activity.getResources().getStringArray(R.array.register_height_picker);
		HeightRangePickerDialog d = new HeightRangePickerDialog(activity, listener,
				cell(null, Arrays.asList(heights).indexOf("170"), 0), true);
		show(d);
		drag((AbstractSlotView) d.heightPicker.getChildAt(0), 5);
		submit(d);
		assertEquals("height", tag);
		assertEquals(1, values.length);
		assertEquals("175", heights[values[0]]);
	}

	@Test
	public void singlePickerWithoutNoLimitEntry() {
		// MyProfileUpdateActivity's children row: the first entry is hidden and the index shifted back
		String[] children = activity.getResources().getStringArray(R.array.profile_children_array);
		// which 22 becomes tag "22". With setFlag(true) the slot hides the first entry, but values
		// still index the full array: starting at 1 and moving one row gives 2.
		SinglePickerDialog d = new SinglePickerDialog(activity, listener, cell("Children", 1, 0), 22, children)
				.setFlag(true);
		show(d);
		assertEquals("Children", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertArrayEquals(Arrays.copyOfRange(children, 1, children.length),
				((AbstractSlotView) d.picker.getChildAt(0)).labels);
		drag((AbstractSlotView) d.picker.getChildAt(0), 1);
		submit(d);
		assertEquals("22", tag);
		assertArrayEquals(new int[] { 2 }, values);
	}

	@Test
	public void birthdayDayListFollowsYearAndMonth() {
		// RegisterActivity passes a zero-based month and day: 29 February 1992
		DatePickerDialog d = new DatePickerDialog(activity, listener, 1992, 1, 28);
		show(d);
		// 1992 is a leap year, so February shows 29 days. One row up gives 1991 and 28 days, and
		// draw refreshes the day list.
		assertEquals(29, d.datePicker.dayView.labels.length);
		drag(d.datePicker.yearView, 1);
		draw(d.datePicker);
		assertEquals(28, d.datePicker.dayView.labels.length);
		submit(d);
		assertEquals("date", tag);
		// The callback reports month and day one-based. The 29th, sent as 28, is clamped to the
		// last day, giving {1991, 2, 28}.
		assertArrayEquals(new int[] { 1991, 2, 28 }, values);
	}

	@Test
	public void cityListFollowsChosenProvince() {
		// RegisterActivity's area row: work locations, starting at the first province
		WorkLocationPickerDialog d = new WorkLocationPickerDialog(activity, listener, cell("Area", 0, 0),
				WorkLocationPickerDialog.LIMIT_FULL);
		show(d);
		// The province moves from 0 to 2, and after drawing, the city slot holds
		// work_location_name_array_2.
		drag(d.locationPicker.loc, 2);
		draw(d.locationPicker);
		String[] cities = activity.getResources().getStringArray(R.array.work_location_name_array_2);
		assertArrayEquals(cities, d.locationPicker.subloc.labels);
		drag(d.locationPicker.subloc, 1);
		submit(d);
		assertEquals("location", tag);
		// Province index 2, then city index 1 within that province's array.
		assertArrayEquals(new int[] { 2, 1 }, values);
		assertEquals("Shenzhen", cities[values[1]]);
	}

	@Test
	public void pushWindowConfirmed() {
		// SocketSetting's default window 9:00 - 21:00, moved to end at 22:00
		SocketRangePickerDialog d = new SocketRangePickerDialog(activity, listener, cell(null, 9, 21));
		show(d);
		// Moving the end slot one row turns 21:00 into 22:00, reported as zero-based {8, 21}.
		drag((AbstractSlotView) d.socketPicker.getChildAt(1), 1);
		submit(d);
		assertEquals("age", tag);
		assertArrayEquals(new int[] { 8, 21 }, values);
	}

	@Test
	public void pushWindowStartingAfterEndIsRefused() {
		SocketRangePickerDialog d = new SocketRangePickerDialog(activity, listener, cell(null, 9, 21));
		show(d);
		// Thirteen rows move the start from 9 to 22, past the 21:00 end, so it is refused with a
		// toast, no callback and the dialog left open.
		drag((AbstractSlotView) d.socketPicker.getChildAt(0), 13);
		submit(d);
		assertNull(tag);
		assertEquals(activity.getString(R.string.socket_time_range_error), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}
}
