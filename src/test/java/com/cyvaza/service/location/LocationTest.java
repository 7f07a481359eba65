/*
 * Feeds network fixes through Robolectric's LocationManager shadow. It checks that the location
 * hub built by startServices records them and that ResetLocationService stores one fix in the hub
 * and then stops. Each test polls with waitFor until the update is visible.
 */
package com.cyvaza.service.location;

import static com.cyvaza.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cyvaza.AppTestSupport;
import com.cyvaza.service.AppServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's location as the services keep it: the cell fix Splash starts and the reset after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	private LocationManager manager;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServices();
		manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationHubKeepsThePhonesFix() {
		shadowOf(manager).simulateLocation(fix(31.2, 121.5));
		LocationService hub = AppServices.getInstance().getLocationHub();
		waitFor("the fix", () -> hub.getLocation() != null);
		// The hub holds the simulated longitude, compared within 1e-9.
		assertEquals(121.5, hub.getLocation().getLongitude(), 1e-9);
	}

	@Test
	public void resetServiceStoresTheNextFixAndStops() {
		// The service is only created, which is where it begins listening for a fix.
		ResetLocationService service = Robolectric.buildService(ResetLocationService.class).create().get();
		shadowOf(manager).simulateLocation(fix(39.9, 116.4));
		waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
		assertEquals(116.4, AppServices.getInstance().getLocationHub().getLocation().getLongitude(), 1e-9);
		// No network request remains, so the service removed its listener when it stopped.
		assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}
}
