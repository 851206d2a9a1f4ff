/*
 * Tests the daily price alert that BroadcastManager raises when it receives its intent. The setup
 * chooses every weekday and watches price-up for Onion at Patamata. The test expects one
 * notification for each alarm received until the stored daily count meets the cap. It also expects
 * the count to start again on a new date, and no notification on a day that is not chosen. Each
 * receive first stores the alarm date and count, then calls onReceive directly, then waits for a
 * preference change that shows the work has finished.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BroadcastManagerTest {

    // Indexed by Calendar.DAY_OF_WEEK.
    private static final String[] DAY_KEYS = { null, "pr_alaram_sunday", "pr_alaram_monday", "pr_alaram_tuesday",
            "pr_alaram_wednesday", "pr_alaram_thursday", "pr_alaram_friday", "pr_alaram_satday" };
    /**
     * Uses the same yyyy-MM-dd form as the stored alarm date that the tests wait on.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so on a Wednesday it is 4, which picks
     * "pr_alaram_wednesday".
     */
    private static final String TODAY_KEY = DAY_KEYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];

    @Rule
    public Host.Service service = new Host.Service();
    private ShadowNotificationManager notifications;

    @Before
    public void chooseOnionUpAtMyMarket() throws Exception {
        Host.network(true);
        // As the first launch does.
        MainDbAdapter tables = new MainDbAdapter(Host.app()).open();
        tables.CreateAllTables();
        tables.close();
        WebService.UpdateAllTables(Host.app());
        android.content.SharedPreferences.Editor editor = Host.prefs().edit();
        // The loop starts at 1 to skip the null slot. Every day is turned on so that the test
        // passes whatever day it runs on.
        for (int day = 1; day < DAY_KEYS.length; day++) {
            editor.putBoolean(DAY_KEYS[day], true);
        }
        // Onion (V02) went up at Patamata (R01) in the service's data.
        editor.putString("MyLocRythuBazarCode", "R01").putString("RythuBazarCode", "R01")
                .putBoolean("pr_alaram_priceup", true).putString("pr_alaram_vegCodes", "'V02'").commit();
        notifications = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void receive(String alarmDate, int count, java.util.function.BooleanSupplier done) throws Exception {
        // The preferences are written before onReceive is called, because the receiver reads the
        // date and the count.
        Host.prefs().edit().putString("pr_alaram_alarmdate", alarmDate).putInt("pr_alaram_maxnotifications", count).commit();
        new BroadcastManager().onReceive(Host.app(), new Intent(Host.app(), BroadcastManager.class));
        Host.idleUntil(done);
    }

    @Test
    public void notifiesOnChosenDaysUnderTheDailyCap() throws Exception {
        // With an empty date and a count of 0, one notification is expected. The stored date
        // becomes TODAY once the alert has run.
        receive("", 0, () -> TODAY.equals(Host.prefs().getString("pr_alaram_alarmdate", "")));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(RybVegetables.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The alert also stored today's prices for R01.
        assertTrue(new RybPriceDbAdapter(Host.app()).open().IsTodaysrecordExist("R01"));

        // Under the cap on the same day: one more notification, counted.
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Same day with a count of 0: the count rises to 1 with the one notification.
        receive(TODAY, 0, () -> Host.prefs().getInt("pr_alaram_maxnotifications", 0) == 1);
        assertEquals(1, notifications.size());

        // At the cap: none. The task's work then runs at once, as no preference changes to wait for.
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A stored count of 2 already meets the cap, so nothing is shown.
        receive(TODAY, 2, () -> true);
        assertEquals(0, notifications.size());

        // On a new date the count starts again from zero.
        receive("2000-01-01", 2, () -> TODAY.equals(Host.prefs().getString("pr_alaram_alarmdate", "")));
        assertEquals(1, notifications.size());
        // An old date resets the count, so one notification brings the count back to 1 rather than
        // 3.
        assertEquals(1, Host.prefs().getInt("pr_alaram_maxnotifications", -1));
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // Not on a day that is not chosen.
        Host.prefs().edit().putBoolean(TODAY_KEY, false).commit();
        // An empty date leaves only the day switch to block the alert. The date is still updated
        // to TODAY even though nothing is shown.
        receive("", 0, () -> TODAY.equals(Host.prefs().getString("pr_alaram_alarmdate", "")));
        assertEquals(0, notifications.size());
    }
}
