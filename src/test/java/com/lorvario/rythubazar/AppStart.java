/*
 * Builds MainActivity from the launcher intent and waits for RythuBazarDBUpdated to become true.
 * It then prints the screen title, an indented tree of the visible text and web views, every
 * options-menu title and the latest toast. It asserts nothing; what it produces is the printed
 * lines.
 */
package com.lorvario.rythubazar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here: launches MainActivity through its launcher intent in Robolectric, with a
 * network up and the stand-in service of stubs/ running, and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Rule
    public Host.Service service = new Host.Service();

    @Test
    public void start() throws Exception {
        Host.network(true);
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Host.idleUntil(() -> Host.prefs().getBoolean("RythuBazarDBUpdated", false));
        System.out.println("Screen: " + main.getTitle());
        print(main.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        // The menu is filled by calling onCreateOptionsMenu directly on a RoboMenu, so its titles
        // can be read without opening a menu.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // Each level of children is printed two spaces deeper than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
