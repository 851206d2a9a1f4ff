/*
 * Shared test helpers over Robolectric shadows. Other tests call them to reach the app context and
 * its preferences file, set connectivity, and set the last-known GPS fix before an activity looks.
 * A JUnit rule starts the local HTTP service on its fixed port before each test and stops it
 * after. idleUntil pumps the main looper so AsyncTask results are delivered. withText and tap find
 * a view by its text and click it.
 */
package com.lorvario.rythubazar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.RybService;

/** The host's part under Robolectric: network, location, and waiting for the app's tasks. */
class Host {

    /** Runs the stand-in price service of stubs/ around each test. */
    static class Service extends ExternalResource {
        HttpServer server;

        @Override
        protected void before() throws IOException {
            server = RybService.start(RybService.PORT);
        }

        @Override
        protected void after() {
            // Delay 0: stops at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The same preferences file the app uses, so tests read and write its settings directly.
        return app().getSharedPreferences(RybConstants.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sets a Wi-Fi active network in the CONNECTED or DISCONNECTED state, which the app sees
     * through ConnectivityManager.
     */
    static void network(boolean connected) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    static void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper, where AsyncTask results land, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds. Each pass drains the main looper and then checks the
        // condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            // Sleeping lets background task threads move on between passes.
            Thread.sleep(20);
        }
    }

    /** The visible view whose text is the given one, as a user finds a button. */
    static View withText(View root, String text) {
        // Depth-first, parent before children. The first match in child order wins, and null comes
        // back when no view's text matches. contentEquals also compares spanned text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void tap(android.app.Activity activity, String text) {
        // Throws NullPointerException when no view in the window shows the text.
        withText(activity.getWindow().getDecorView(), text).performClick();
    }
}
