package com.cyvaza.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamUtilsTest {

	/** The lists' distance text: metres below 1 km, else km with one decimal; none when absent. */
	@Test
	public void formatDistance() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("350 m", StreamUtils.formatDistance("0.35", context));
		assertEquals("2.5 km", StreamUtils.formatDistance("2.46", context));
		assertEquals("", StreamUtils.formatDistance(null, context));
	}
}
