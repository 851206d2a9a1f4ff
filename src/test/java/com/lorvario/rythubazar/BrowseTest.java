/*
 * Walks the browse path with the service's data stored: main screen, states, a state's districts,
 * a district's markets, then one market's prices. It checks the rows of each list and that typing
 * in the filter box narrows the current list. Each screen is built from the intent the previous
 * screen started, after checking that the intent names the expected activity. A second test opens
 * the about screen and looks for its text.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Rule
    public Host.Service service = new Host.Service();

    @Before
    public void storeData() throws Exception {
        Host.network(true);
        // Fills the tables before each test and marks the data as updated.
        WebService.UpdateAllTables(Host.app());
        Host.prefs().edit().putBoolean("RythuBazarDBUpdated", true).commit();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong target fails here, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // populateItems lays out the rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // Passing the row view, position and id fires the list's item click listener, as a tap
        // would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static void filter(Activity activity, String text, int expected) throws Exception {
        ((EditText) activity.findViewById(R.id.myFilter)).setText(text);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // Filtering finishes later, so this waits for the adapter to reach the expected count
        // instead of checking at once.
        Host.idleUntil(() -> list.getAdapter().getCount() == expected);
    }

    @Test
    public void stateDistrictMarketLeadToTodaysPrices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tap(main, "States");
        RybStates states = open(RybStates.class, shadowOf(main).getNextStartedActivity());
        ListView stateList = list(states);
        assertEquals(2, stateList.getCount());
        assertEquals("Andhra Pradesh", rowText(stateList, 0, R.id.Statename));
        tapRow(stateList, 0);

        RybDistricts districts = open(RybDistricts.class, shadowOf(states).getNextStartedActivity());
        ListView districtList = list(districts);
        assertEquals(2, districtList.getCount());
        assertEquals("Krishna", rowText(districtList, 0, R.id.label));
        assertEquals("Visakhapatnam", rowText(districtList, 1, R.id.label));
        tapRow(districtList, 0);
        // "visa" matches only Visakhapatnam even though the case differs, and "hyder" matches
        // nothing. The RybList start from the earlier tap is already queued, so filtering does not
        // affect it.
        filter(districts, "visa", 1);
        filter(districts, "hyder", 0);

        RybList markets = open(RybList.class, shadowOf(districts).getNextStartedActivity());
        ListView marketList = list(markets);
        assertEquals(2, marketList.getCount());
        assertEquals("Machilipatnam", rowText(marketList, 0, R.id.Rybname));
        assertEquals("Patamata", rowText(marketList, 1, R.id.Rybname));
        // Tapping Patamata stores R01 at once. The prices screen starts only later, so
        // peekNextStartedActivity is used to wait without removing the intent.
        tapRow(marketList, 1);
        assertEquals("R01", Host.prefs().getString("RythuBazarCode", ""));
        Host.idleUntil(() -> shadowOf(markets).peekNextStartedActivity() != null);

        RybVegetables prices = open(RybVegetables.class, shadowOf(markets).getNextStartedActivity());
        ListView priceList = list(prices);
        assertEquals(5, priceList.getCount());
        // The title is today's date, a hyphen, the market name and a period.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-Patamata.", prices.getTitle().toString());
        // Row 2 is Onion at 30 with the up icon, and row 3 shows the down icon.
        assertEquals("Onion", rowText(priceList, 2, R.id.Vegetablename));
        assertEquals("30", rowText(priceList, 2, R.id.Vegetableprice));
        assertEquals(R.drawable.up, shadowOf(((ImageView) priceList.getChildAt(2).findViewById(R.id.iconpricestatus)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.down, shadowOf(((ImageView) priceList.getChildAt(3).findViewById(R.id.iconpricestatus)).getDrawable()).getCreatedFromResId());
        filter(prices, "tom", 1);

        shadowOf(prices).clickMenuItem(R.id.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(prices).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsOpensFromTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tap(main, "About us");
        AboutUs about = open(AboutUs.class, shadowOf(main).getNextStartedActivity());
        // Passes when Host.withText finds the aboutus string somewhere under the decor view.
        assertNotNull(Host.withText(about.getWindow().getDecorView(), about.getString(R.string.aboutus)));
    }
}
