/*
 * Exercises the SQLite adapters under Robolectric and checks results mostly by counting cursor
 * rows. Before each test, createTables builds the tables and opens a price adapter, which close
 * shuts after the test. The tests write rows through one adapter per table. The price helper
 * builds rows shaped like the service's JSON, with ReportedDate as /Date(millis)/, so the bulk
 * methods parse them as they would the service's reply. The today's-price checks read the market
 * and vegetable codes from shared preferences, so tests set those keys first.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbAdaptersTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. Rows dated now - 2 * DAY are two
     * days old, so they are never today's.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Shared by every test; opened in createTables and closed in close.
     */
    private RybPriceDbAdapter prices;

    @Before
    public void createTables() {
        // The tables must exist before any adapter writes. This open/create/close runs before each
        // test, so every test starts on the same schema.
        MainDbAdapter tables = new MainDbAdapter(Host.app()).open();
        tables.CreateAllTables();
        tables.close();
        prices = new RybPriceDbAdapter(Host.app()).open();
    }

    @After
    public void close() {
        prices.close();
    }

    /**
     * Only id, market code, vegetable code, status and date vary. Both status fields get the same
     * value. Names and icons reuse the vegetable code, so lookups by name below pass the code.
     */
    private static JSONObject price(int id, String market, String vegetable, String status, long reported) throws Exception {
        return new JSONObject().put("IdVegPrices", String.valueOf(id)).put("VegetableCode", vegetable).put("IconName", vegetable)
                .put("VegetableName", vegetable).put("Price", "10").put("LocalMarketPrice", "12").put("RybPriceStatus", status)
                .put("LocalPriceStatus", status).put("RythuBazarName", market).put("ReportedDate", "/Date(" + reported + ")/")
                .put("RythubazarCode", market);
    }

    /**
     * Reads the row count, then closes the cursor, so the calling test leaks no cursors.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void upsertsKeepOneRowPerCode() {
        StatesDbAdapter states = new StatesDbAdapter(Host.app()).open();
        // The test expects a positive id on first insert and 0 when the same StateCode comes
        // again. The second call must update the existing row, since "pradesh" later finds the new
        // name.
        assertTrue(states.createState("AP", "Andhra", "1", "1") > 0);
        assertEquals(0, states.createState("AP", "Andhra Pradesh", "1", "1"));
        // A lowercase fragment finds "Andhra Pradesh", so the test expects the name match to be
        // partial and case-insensitive.
        Cursor state = states.fetchStatesByName("pradesh");
        assertEquals("AP", state.getString(state.getColumnIndexOrThrow("StateCode")));
        assertEquals(1, count(states.fetchAllStates()));
        state.close();
        // Fills the built-in state list. The test expects a fixed entry with IdState 7 and
        // IsVisible 1.
        states.insertAllStates();
        state = states.fetchStatesByName("Anguilla");
        assertEquals("7", state.getString(state.getColumnIndexOrThrow("IdState")));
        assertEquals("1", state.getString(state.getColumnIndexOrThrow("IsVisible")));
        state.close();
        states.close();

        DistrictsDbAdapter districts = new DistrictsDbAdapter(Host.app()).open();
        districts.createDistrict("AP", "D01", "Krishna", "1", "1");
        districts.createDistrict("AP", "D01", "Krishna East", "1", "1");
        districts.createDistrict("TS", "D03", "Hyderabad", "3", "1");
        // An empty name matches every AP district. The count is 1 because D01's second insert
        // replaced the first, and Hyderabad is filed under TS.
        assertEquals(1, count(districts.fetchDistrictByNameandStateCode("", "AP")));
        assertEquals(0, count(districts.fetchDistrictByNameandStateCode("hyder", "AP")));
        districts.close();

        RbazarsDbAdapter markets = new RbazarsDbAdapter(Host.app()).open();
        markets.createRythubazar("R01", "D01", "Patamata", "1", "1", "16.5", "80.6");
        markets.createRythubazar("R01", "D01", "Patamata Bazar", "1", "1", "16.5", "80.6");
        assertEquals(1, count(markets.fetchAllRythubazars()));
        markets.close();

        RybVegetablesDbAdapter vegetables = new RybVegetablesDbAdapter(Host.app()).open();
        vegetables.createVegetable("V01", "Tomato", "1", "1", "Tomato", "");
        vegetables.createVegetable("V01", "Tomato", "1", "1", "Tomato", "");
        assertEquals(1, count(vegetables.fetchAllVegetables()));
        vegetables.close();

        prices.createPriceVegetable("V01", "Tomato", "7", "10", "12", "up", "up", "Patamata", "2020-01-01", "Tomato", "R01");
        // Same code, market and date with a new price: the test expects 0 returned and still one
        // row for R01.
        assertEquals(0, prices.createPriceVegetable("V01", "Tomato", "7", "11", "12", "up", "up", "Patamata", "2020-01-01", "Tomato", "R01"));
        assertEquals(1, count(prices.fetchAllPriceVegetablesByRythubazarCode("R01")));
    }

    @Test
    public void lookupsByCodeMatchTheWholeCode() {
        DistrictsDbAdapter districts = new DistrictsDbAdapter(Host.app()).open();
        districts.createDistrict("1", "D1", "Krishna", "1", "1");
        districts.createDistrict("11", "D11", "Guntur", "11", "1");
        // State "11" starts with "1". A prefix or LIKE match would count 2 here, so 1 shows the
        // match is on the whole code.
        assertEquals(1, count(districts.fetchDistrictByStateCode("1")));
        districts.close();

        RbazarsDbAdapter markets = new RbazarsDbAdapter(Host.app()).open();
        markets.createRythubazar("R1", "D1", "Patamata", "1", "1", "16.5", "80.6");
        markets.createRythubazar("R11", "D11", "Guntur", "11", "1", "16.3", "80.4");
        assertEquals(1, count(markets.fetchRythubazarsByDistrictCode("D1")));
        markets.close();
    }

    @Test
    public void bulkInsertOfAnExistingCodeRollsTheBatchBack() throws Exception {
        DistrictsDbAdapter districts = new DistrictsDbAdapter(Host.app()).open();
        districts.createDistrict("AP", "D01", "Krishna", "1", "1");
        JSONArray batch = new JSONArray()
                .put(new JSONObject("{StateCode:'AP',DistrictCode:'D02',DistrictName:'Guntur',IdDistrict:'2',IsVisible:'1'}"))
                .put(new JSONObject("{StateCode:'AP',DistrictCode:'D01',DistrictName:'Krishna',IdDistrict:'1',IsVisible:'1'}"));
        try {
            districts.InserDataBulk(batch);
            fail("a second D01 was inserted");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(0, count(districts.fetchDistrictByName("Guntur")));
        districts.close();

        long now = System.currentTimeMillis();
        prices.InserPriceDataBulk(new JSONArray().put(price(1, "R01", "V01", "up", now)));
        try {
            // Same rollback for prices: IdVegPrices 1 already exists, so V02's row inserted before
            // it must not survive.
            prices.InserPriceDataBulk(new JSONArray().put(price(2, "R01", "V02", "up", now)).put(price(1, "R01", "V01", "up", now)));
            fail("a second IdVegPrices 1 was inserted");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(1, count(prices.fetchAllPriceVegetablesByRythubazarCode("R01")));
    }

    @Test
    public void todaysRecordsPriceMovesAndBulkDelete() throws Exception {
        RybVegetablesDbAdapter vegetables = new RybVegetablesDbAdapter(Host.app()).open();
        vegetables.createVegetable("V01", "Tomato", "1", "1", "Tomato", "");
        vegetables.createVegetable("V02", "Onion", "2", "1", "Onion", "");
        vegetables.close();
        RbazarsDbAdapter markets = new RbazarsDbAdapter(Host.app()).open();
        markets.createRythubazar("R01", "D01", "Patamata", "1", "1", "16.5", "80.6");
        markets.createRythubazar("R02", "D01", "Machilipatnam", "2", "1", "16.2", "81.1");
        markets.close();
        long now = System.currentTimeMillis();

        // R01 gets today's rows (V01 up, V02 equal); R02's rows (both down) are two days old.
        prices.InserPriceDataBulk(new JSONArray().put(price(1, "R01", "V01", "up", now)).put(price(2, "R01", "V02", "equal", now))
                .put(price(3, "R02", "V01", "down", now - 2 * DAY)).put(price(4, "R02", "V02", "down", now - 2 * DAY)));
        Cursor row = prices.fetchPriceVegetableByName("V01", "R01");
        // The /Date(now)/ value is expected to be stored as the local yyyy-MM-dd date of those
        // milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)), row.getString(row.getColumnIndexOrThrow("ReportedDate")));
        row.close();
        assertTrue(prices.IsTodaysrecordExist("R01"));
        assertFalse(prices.IsTodaysrecordExist("R02"));
        assertFalse(prices.IsTodaysrecordExist());

        // The vegetable codes are stored wrapped in single quotes, as 'V01'. The up/down checks
        // read both keys from the app's preferences, not from arguments.
        Host.prefs().edit().putString("RythuBazarCode", "R01").putString("pr_alaram_vegCodes", "'V01'").commit();
        assertTrue(prices.IsTodaysPriceUP(Host.app()));
        assertFalse(prices.IsTodaysPriceDOWN(Host.app()));
        Host.prefs().edit().putString("pr_alaram_vegCodes", "'V02'").commit();
        // V02 is "equal" at R01, so it is not up.
        assertFalse(prices.IsTodaysPriceUP(Host.app()));
        // R02's fall is not today's.
        Host.prefs().edit().putString("RythuBazarCode", "R02").commit();
        assertFalse(prices.IsTodaysPriceDOWN(Host.app()));

        JSONArray today = new JSONArray().put(price(5, "R02", "V01", "down", now)).put(price(6, "R02", "V02", "down", now));
        // Ids 5 and 6 are not stored, yet all of R02's rows (ids 3 and 4) go and R01 keeps its 2.
        // So the test expects the delete to go by the markets in the batch, not by id.
        prices.DeletePriceDataBulk(today);
        assertEquals(0, count(prices.fetchAllPriceVegetablesByRythubazarCode("R02")));
        assertEquals(2, count(prices.fetchAllPriceVegetablesByRythubazarCode("R01")));
        prices.InserPriceDataBulk(today);
        assertTrue(prices.IsTodaysrecordExist());
        assertTrue(prices.IsTodaysPriceDOWN(Host.app()));
    }
}
