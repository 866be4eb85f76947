/*
 * Starts the app through the manifest's launcher against a local PortalServer and prints the main
 * screen before and after a refresh. The refresh is confirmed in its dialog, and the test waits
 * for the main activity to finish, then builds the activity it started, following the app's
 * restart path. The portal is stopped in finally, even when an assertion fails.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dalriza.dragonlive.DragonLiveApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import portal.PortalServer;

/**
 * The start: the launcher from the manifest, activated against the stand-in portal, refreshes its
 * lineup and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Lists the action bar title, the text of five buttons, and the category names from the first
     * child of categories_holder.
     */
    static String describe(MoviesMainActivity main) {
        StringBuilder screen = new StringBuilder("Title: " + main.getSupportActionBar().getTitle() + "\nButtons:");
        for (int id : new int[]{R.id.btn_allChannels, R.id.btn_settings, R.id.btn_settingss, R.id.btn_refresh, R.id.btn_exit})
            screen.append(" [").append(((Button) main.findViewById(id)).getText()).append("]");
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0);
        return screen.append("\nCategories: ").append(TestSupport.names(list)).toString();
    }

    @Test
    public void startsAndRefreshesFromThePortal() throws Exception {
        PortalServer portal = PortalServer.start();
        try {
            TestSupport.activate(portal.url(), "1001");
            Context context = RuntimeEnvironment.getApplication();
            // The launcher class comes from the manifest through the package manager; the cast
            // below fails unless it is MoviesMainActivity.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            MoviesMainActivity main = (MoviesMainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Before the refresh\n" + describe(main));

            // Refresh asks for confirmation first; after OK the test waits on main::isFinishing
            // before looking for the restart.
            main.findViewById(R.id.btn_refresh).performClick();
            TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
            TestSupport.await(main::isFinishing);

            // The activity started just before finishing is built again, so its list is read from
            // the refreshed database.
            Intent restart = shadowOf(main).getNextStartedActivity();
            main = Robolectric.buildActivity(MoviesMainActivity.class, restart).setup().get();
            System.out.println("After the refresh\n" + describe(main));
            ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0);
            // After the refresh the main list and the channel table hold the portal's lineup:
            // three categories and four channels.
            assertEquals(Arrays.asList("News", "Sports", "Kids"), TestSupport.names(list));
            assertEquals(4, DragonLiveApp.database.getAllChannels().size());
        } finally {
            portal.stop();
        }
    }
}
