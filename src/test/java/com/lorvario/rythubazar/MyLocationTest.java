/*
 * Covers the My location button. Offline, the nearest stored market is picked; online, the service
 * is asked and today's prices are fetched. With no provider enabled, an alert shows instead. Each
 * test sets network and GPS state before building the activity. The helper taps the button, waits
 * for the next activity, and checks both code keys in preferences.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

    @Rule
    public Host.Service service = new Host.Service();

    @Before
    public void storeData() throws Exception {
        // Fills the tables from the service and sets the flag the first-launch update sets when
        // done, so the offline test has markets to choose from.
        WebService.UpdateAllTables(Host.app());
        Host.prefs().edit().putBoolean("RythuBazarDBUpdated", true).commit();
    }

    private static void myLocation(MainActivity main, String expectedCode) throws Exception {
        Host.tap(main, "My location");
        // The choice runs in the background, so the looper is pumped until an activity start is
        // queued.
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(RybVegetables.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(expectedCode, Host.prefs().getString("RythuBazarCode", ""));
        assertEquals(expectedCode, Host.prefs().getString("MyLocRythuBazarCode", ""));
    }

    @Test
    public void offlineSelectsTheNearestStoredMarket() throws Exception {
        Host.network(false);
        Host.location(17.70, 83.30);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, this point's nearest stored market is R03; moving the fix gives R04 from the
        // same activity.
        myLocation(main, "R03");
        assertEquals("MVP Colony", Host.prefs().getString("MyLocRythuBazarName", ""));
        Host.location(17.46, 78.42);
        myLocation(main, "R04");
    }

    @Test
    public void onlineAsksTheServiceAndFetchesTodaysPrices() throws Exception {
        Host.network(true);
        Host.location(16.20, 81.10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Online, the service answers R02 for this point, and today's R02 prices must then be
        // stored.
        myLocation(main, "R02");
        assertEquals("Machilipatnam", Host.prefs().getString("RythuBazarName", ""));
        RybPriceDbAdapter prices = new RybPriceDbAdapter(Host.app()).open();
        assertTrue(prices.IsTodaysrecordExist("R02"));
        prices.close();
    }

    @Test
    public void noProviderShowsSettingsAlert() {
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, no fix can be had: the result text changes, an alert shows and
        // nothing starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tap(main, "My location");
        assertEquals("Unable to find location", ((TextView) main.findViewById(R.id.tv_result)).getText().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
