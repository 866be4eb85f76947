/*
 * Runs the app against a portal server started before each test and stopped after it. A refresh
 * has to fail visibly, with no categories stored, both for an unknown code and for a stopped
 * portal, and OSDMessageService has to broadcast a polled message once and only for the matching
 * code. osdMessageShown is static, so it is reset before each test to keep an earlier test's
 * message from carrying over.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.dalriza.dragonlive.DragonLiveApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = PortalServer.start();
        MyApplication.osdMessageShown = false;
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Confirms the refresh dialog, waits for the failure message, and then checks that the dialog
     * is still showing and that no category was stored.
     */
    private static void refreshFails() throws InterruptedException {
        MoviesMainActivity main = MainScreenTest.start();
        main.findViewById(R.id.btn_refresh).performClick();
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.await(() -> "The channels list could not be updated".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, DragonLiveApp.database.getAllCategories().size());
    }

    @Test
    public void aRefreshReportsAnUnknownCodeAndAStoppedPortal() throws Exception {
        TestSupport.activate(portal.url(), "9999");
        refreshFails();
        TestSupport.activate(portal.url(), "1001");
        // Stopping the portal turns the second refresh into a connection failure.
        portal.stop();
        refreshFails();
    }

    /** Lets the service's poll interval pass, then waits for the portal's answer. */
    private static void poll() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // Looper time is simulated, so a real sleep is what gives the network thread time to
        // answer; the idle after it runs whatever that thread posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePolledMessageIsBroadcastOnceAndShownOnTheMainScreen() throws Exception {
        TestSupport.activate(portal.url(), "1001");
        MoviesMainActivity main = MainScreenTest.start();
        // Starting the main screen is expected to start the service, and the test then builds its
        // own instance to drive it.
        assertEquals(OSDMessageService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(OSDMessageService.class).create().startCommand(0, 1);
        poll();
        // There is one broadcast after the first poll and still only one after the second, so the
        // same message is not sent again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance tonight from 02:00 to 03:00", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        poll();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void anotherStatusBroadcastsNothing() throws Exception {
        // Code 9999 gets a different status from the portal, so polling is expected to broadcast
        // nothing.
        TestSupport.activate(portal.url(), "9999");
        Robolectric.buildService(OSDMessageService.class).create().startCommand(0, 1);
        poll();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
