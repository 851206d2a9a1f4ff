/*
 * Calls WebService directly against the local HTTP service and checks what it stores or returns.
 * It covers a repeated full update, the nearest-market lookup, today's prices for one market, and
 * the messages and kept tables when the service is down. Row counts come from a fresh read-only
 * connection to the app's database each time.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Rule
    public Host.Service service = new Host.Service();

    private static long rows(String table) {
        // Opens and closes its own connection per count, so it never holds the database between
        // calls.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath("Rythubazar").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    @Test
    public void updateFillsTablesTwiceAndTodaysPricesAreStored() throws Exception {
        // The second run must leave the same counts, so a repeated update does not duplicate rows.
        for (int run = 0; run < 2; run++) {
            assertEquals("Rythubazar data updated.", WebService.UpdateAllTables(Host.app()));
            assertEquals(2, rows("States"));
            assertEquals(3, rows("Districts"));
            assertEquals(4, rows("Rythubazars"));
            assertEquals(5, rows("vegetable"));
        }
        // Only market R01's prices are asked for (the AllRythubazars flag is false), so R02 must
        // have no record for today.
        WebService.invokeGetTodayAllRythubazarsPricesJsonWS(Host.app(), "", "", "R01", false);
        RybPriceDbAdapter prices = new RybPriceDbAdapter(Host.app()).open();
        assertTrue(prices.IsTodaysrecordExist("R01"));
        assertFalse(prices.IsTodaysrecordExist("R02"));
        android.database.Cursor onion = prices.fetchPriceVegetableByName("Onion", "R01");
        assertEquals("30", onion.getString(onion.getColumnIndexOrThrow("Price")));
        assertEquals("up", onion.getString(onion.getColumnIndexOrThrow("RybPriceStatus")));
        prices.close();
        assertEquals(5, rows("VegPrices"));
    }

    @Test
    public void nearestMarketIsTheClosestToEachPoint() throws Exception {
        assertEquals("R01", new JSONObject(WebService.invokeGetNearestRythubazarCodeWS(Host.app(), 16.50, 80.65)).getString("RythuBazarCode"));
        JSONObject hyderabad = new JSONObject(WebService.invokeGetNearestRythubazarCodeWS(Host.app(), 17.40, 78.50));
        assertEquals("R04", hyderabad.getString("RythuBazarCode"));
        assertEquals("Erragadda", hyderabad.getString("RythuBazarName"));
    }

    @Test
    public void unreachableServiceGivesErrorAndKeepsTables() throws Exception {
        WebService.UpdateAllTables(Host.app());
        // Stops the server mid-test, so both calls below fail to connect.
        service.after();
        assertEquals("Unable to reach the rythubazar service, please try again later.", WebService.UpdateAllTables(Host.app()));
        // With the service unreachable, the nearest lookup gives an empty string.
        assertEquals("", WebService.invokeGetNearestRythubazarCodeWS(Host.app(), 16.5, 80.6));
        assertEquals(2, rows("States"));
        assertEquals(4, rows("Rythubazars"));
        // Restarts the server so the rule's after() has a running one to stop.
        service.before();
    }
}
