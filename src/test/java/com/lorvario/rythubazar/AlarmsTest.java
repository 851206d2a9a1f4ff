/*
 * Robolectric tests of the alert settings screens and of the alarm buttons on the main screen.
 * They click real views and then check the preferences written through Host.prefs() and the
 * activities started. Each test stores its preferences before building the activity, because the
 * screens read them when they are created. AlaramReportedOn and Alerts_vegtables edit the chosen
 * days and vegetables and return to Alarams on both Save and Cancel. Alarams shows those choices
 * on its buttons.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a new start. If
     * nothing was started, the call throws a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void alarmScreenSavesSwitchesShowsChoicesAndOpensItsPages() {
        Host.prefs().edit().putBoolean("pr_alaram_monday", true).putBoolean("pr_alaram_friday", true)
                .putString("pr_alaram_veglist", "Onion, Tomato").commit();
        Alarams alarams = Robolectric.buildActivity(Alarams.class).setup().get();
        // Each chosen day is shown as its name followed by two spaces, so Monday and Friday give
        // "Monday  Friday  ", ending in two spaces.
        assertEquals("Monday  Friday  ", ((Button) alarams.findViewById(R.id.btnrepeat)).getText().toString());
        assertEquals("Onion, Tomato", ((Button) alarams.findViewById(R.id.btnvegetables)).getText().toString());

        // The first click checks price-up and leaves price-down off. Clicking price-down and then
        // price-up again turns price-up off, so each box stores its own checked state separately.
        alarams.findViewById(R.id.checkbox_priceUp).performClick();
        assertTrue(Host.prefs().getBoolean("pr_alaram_priceup", false));
        assertFalse(Host.prefs().getBoolean("pr_alaram_pricedown", false));
        alarams.findViewById(R.id.checkbox_pricedown).performClick();
        alarams.findViewById(R.id.checkbox_priceUp).performClick();
        assertFalse(Host.prefs().getBoolean("pr_alaram_priceup", true));
        assertTrue(Host.prefs().getBoolean("pr_alaram_pricedown", false));

        // Each button and the home menu item start one activity, and each start is checked in turn
        // with next.
        alarams.findViewById(R.id.btnrepeat).performClick();
        assertEquals(AlaramReportedOn.class.getName(), next(alarams));
        alarams.findViewById(R.id.btnvegetables).performClick();
        assertEquals(Alerts_vegtables.class.getName(), next(alarams));
        shadowOf(alarams).clickMenuItem(R.id.action_home);
        assertEquals(MainActivity.class.getName(), next(alarams));
    }

    @Test
    public void alertDaysAreSavedBySaveAndDroppedByCancel() {
        AlaramReportedOn days = Robolectric.buildActivity(AlaramReportedOn.class).setup().get();
        days.findViewById(R.id.checkbox_monday).performClick();
        days.findViewById(R.id.checkbox_friday).performClick();
        // Sunday is clicked twice, so it ends unchecked.
        days.findViewById(R.id.checkbox_sunday).performClick();
        days.findViewById(R.id.checkbox_sunday).performClick();
        Host.tap(days, "Save");
        assertEquals(Alarams.class.getName(), next(days));
        assertTrue(Host.prefs().getBoolean("pr_alaram_monday", false));
        assertTrue(Host.prefs().getBoolean("pr_alaram_friday", false));
        // The default of true means this passes only if Save actually wrote false for Sunday.
        assertFalse(Host.prefs().getBoolean("pr_alaram_sunday", true));

        // A new instance reads Monday back as checked. Unchecking Monday, checking Saturday and
        // then pressing Cancel leaves the stored Monday true and pr_alaram_satday false.
        days = Robolectric.buildActivity(AlaramReportedOn.class).setup().get();
        assertTrue(((CheckBox) days.findViewById(R.id.checkbox_monday)).isChecked());
        days.findViewById(R.id.checkbox_monday).performClick();
        days.findViewById(R.id.checkbox_saturday).performClick();
        Host.tap(days, "Cancel");
        assertEquals(Alarams.class.getName(), next(days));
        assertTrue(Host.prefs().getBoolean("pr_alaram_monday", false));
        assertFalse(Host.prefs().getBoolean("pr_alaram_satday", false));
    }

    /**
     * The list must be populated first, otherwise getChildAt returns null for rows that are not
     * laid out.
     */
    private static CheckBox box(ListView list, int position) {
        return (CheckBox) list.getChildAt(position).findViewById(R.id.checkbox_veg);
    }

    @Test
    public void alertVegetablesSaveSortedNamesAndQuotedCodes() {
        // Three vegetables are stored out of name order. Onion (V02) is stored as already chosen.
        RybVegetablesDbAdapter vegetables = new RybVegetablesDbAdapter(Host.app()).open();
        vegetables.createVegetable("V01", "Tomato", "1", "1", "Tomato", "");
        vegetables.createVegetable("V02", "Onion", "2", "1", "Onion", "");
        vegetables.createVegetable("V05", "Carrot", "5", "1", "Carrot", "");
        vegetables.close();
        Host.prefs().edit().putString("pr_alaram_veglist", "Onion").putString("pr_alaram_vegCodes", "'V02'").commit();

        Alerts_vegtables choose = Robolectric.buildActivity(Alerts_vegtables.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        // Rows come sorted by name: Carrot, Onion, Tomato. Onion starts checked from the stored
        // codes.
        assertEquals(3, list.getCount());
        assertEquals("Carrot", box(list, 0).getText().toString());
        assertFalse(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
        // Tomato and then Carrot are checked. The names are saved sorted, while the codes keep V02
        // first and then V01 and V05 in click order, each in single quotes and joined by commas.
        box(list, 2).performClick();
        box(list, 0).performClick();
        Host.tap(choose, "Save");
        assertEquals(Alarams.class.getName(), next(choose));
        assertEquals("Carrot, Onion, Tomato", Host.prefs().getString("pr_alaram_veglist", ""));
        assertEquals("'V02','V01','V05'", Host.prefs().getString("pr_alaram_vegCodes", ""));

        choose = Robolectric.buildActivity(Alerts_vegtables.class).setup().get();
        list = (ListView) choose.findViewById(R.id.listView1);
        shadowOf(list).populateItems();
        // Unchecking Onion and then pressing Cancel leaves the saved names as they were.
        box(list, 1).performClick();
        Host.tap(choose, "Cancel");
        assertEquals(Alarams.class.getName(), next(choose));
        assertEquals("Carrot, Onion, Tomato", Host.prefs().getString("pr_alaram_veglist", ""));
    }

    @Test
    public void alarmTestButtonsSetAndCancelTheRepeatingAlarm() {
        Host.prefs().edit().putBoolean("RythuBazarDBUpdated", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // a later launch
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // 60 * 60 * 1000 is 3,600,000 ms, one hour.
        assertEquals(60 * 60 * 1000, alarms.peekNextScheduledAlarm().getIntervalMs()); // the first launch's
        Host.tap(main, "Cancel alarm");
        assertEquals("Alarm Canceled", ShadowToast.getTextOfLatestToast());
        // Cancel removes every scheduled alarm, the hourly one included.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Host.tap(main, "Start alarm");
        assertEquals("Alarm Set", ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Start alarm schedules a 10000 ms, or 10 second, repeating interval. Its pending intent
        // targets BroadcastManager.
        assertEquals(10000, alarm.getIntervalMs());
        assertEquals(BroadcastManager.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Host.tap(main, "Cancel alarm");
        assertEquals("Alarm Canceled", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
