/*
 * Drives a first launch of MainActivity from the launcher intent with the network up. It checks
 * the screen, the options menu, the database tables, the stored install date and the hourly alarm.
 * It then waits on the main looper until the background update marks the database updated and the
 * service's markets are stored.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public Host.Service service = new Host.Service();

    @Test
    public void firstLaunchShowsMainScreenCreatesTablesSchedulesAlarmAndUpdates() throws Exception {
        Host.network(true);
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        // setup() runs create, start and resume, so everything checked below happens during
        // launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertNotNull(main.findViewById(R.id.tv_result));
        assertEquals(View.VISIBLE, main.findViewById(R.id.webview).getVisibility());
        assertEquals(main.getString(R.string.mainhomeurl), shadowOf((android.webkit.WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        RoboMenu menu = new RoboMenu(main);
        assertTrue(main.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_mylocation));
        // Six items, including My location.
        assertEquals(6, menu.size());

        // Read-only on the app's own database file, so the test cannot change what the app wrote.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("Rythubazar").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(5, android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from sqlite_master where type='table' and name in ('States','Districts','Rythubazars','vegetable','VegPrices')", null));
        assertTrue(Host.prefs().getLong(RybConstants.KEY_INSTALL_DATE, 0) > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(android.content.Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats hourly and targets BroadcastManager, and that receiver is enabled.
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(BroadcastManager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                main.getPackageManager().getComponentEnabledSetting(new ComponentName(main, BroadcastManager.class)));

        // The first launch's update fills the tables from the service.
        Host.idleUntil(() -> Host.prefs().getBoolean("RythuBazarDBUpdated", false));
        assertEquals("Rythubazar data updated.", ShadowToast.getTextOfLatestToast());
        // Four markets, the number the service lists.
        assertEquals(4, android.database.DatabaseUtils.queryNumEntries(db, "Rythubazars"));
        db.close();
    }
}
