/*
 * Checks when the rate dialog appears on launch, using the install date and launch count in
 * preferences. Each launch runs after the looper is drained and the dialog shadow is reset. So a
 * null result means that launch showed no dialog, and the counts show how a Neutral or Negative
 * answer changes later launches.
 */
package com.lorvario.rythubazar;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

    @Before
    public void noUpdate() {
        // Marks the data updated before each test.
        Host.prefs().edit().putBoolean("RythuBazarDBUpdated", true).commit();
    }

    private static AlertDialog launch() {
        // A dialog button's listener runs from the main looper.
        ShadowLooper.idleMainLooper();
        // Clears earlier dialogs, so the result belongs to this launch only.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void installedDaysAgoWithLaunches(int days, int launches) {
        // The long arithmetic keeps 30 days from overflowing int.
        Host.prefs().edit().putLong(RybConstants.KEY_INSTALL_DATE, System.currentTimeMillis() - days * 24L * 60 * 60 * 1000)
                .putInt("rta_launch_times", launches).commit();
    }

    @Test
    public void asksOnceInstalledLongEnoughAndLaunchedOftenUntilDeclined() {
        assertNull(launch());
        installedDaysAgoWithLaunches(2, 20);
        assertNull(launch());
        installedDaysAgoWithLaunches(30, 8);
        // With 8 stored launches nothing shows, but the next launch does. So the test expects each
        // launch to add to the count.
        assertNull(launch());

        AlertDialog dialog = launch();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // After Neutral, the very next launch shows nothing.
        assertNull(launch());

        installedDaysAgoWithLaunches(30, 9);
        launch().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        installedDaysAgoWithLaunches(30, 20);
        // After Negative, even 30 days and 20 launches show nothing.
        assertNull(launch());
    }
}
