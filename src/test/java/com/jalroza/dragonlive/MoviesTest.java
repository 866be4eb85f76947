/*
 * Follows the movies screen from the main menu to playback: the list filled from the portal's
 * answer, the intent that a click starts, and the toasts shown when the portal rejects the code or
 * cannot be reached. The portal server runs for the whole test and is stopped in finally, so a
 * failed assertion still stops it.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalriza.dragonlive.VlcVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MoviesTest {

    /**
     * The movies screen has no id for its list; it is the first child of the content view.
     */
    private static ListView list(MoviesActivity movies) {
        return (ListView) ((ViewGroup) movies.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void theMenuListsThePortalsMoviesAndAClickPlaysOne() throws Exception {
        PortalServer portal = PortalServer.start();
        try {
            TestSupport.activate(portal.url(), "1001");
            MoviesMainActivity main = MainScreenTest.start();
            shadowOf(main).clickMenuItem(R.id.action_movies);
            MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView list = list(movies);
            // The adapter is set only once the portal's answer arrives off the main thread, so the
            // test polls for it.
            TestSupport.await(() -> list.getAdapter() != null);
            assertEquals(Arrays.asList("The Long Road", "Night Harbour"), TestSupport.names(list));

            // Clicks the first movie, passing a null view and a zero id, so the handler is
            // expected to rely only on the position.
            list.performItemClick(null, 0, 0);
            Intent play = shadowOf(movies).getNextStartedActivity();
            assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(501, play.getIntExtra("MOVIE_ID", 0));
            assertEquals(portal.url() + "vod/501.mp4", play.getStringExtra("MOVIE_URL"));
            // The movie and subtitle URLs are both expected to be formed from the portal root and
            // movie id 501.
            assertEquals(portal.url() + "501.srt", play.getStringExtra("SUBTITLE_URL"));

            // Resetting the toasts lets the wait below see only a toast raised by the new screen.
            ShadowToast.reset();
            TestSupport.activate(portal.url(), "9999");
            movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("unknown code_id 9999", ShadowToast.getTextOfLatestToast());
            // With the portal stopped, the request cannot connect; the toast is expected to
            // mention connecting and no adapter is set.
            portal.stop();
            ShadowToast.reset();
            TestSupport.activate(portal.url(), "1001");
            movies = Robolectric.buildActivity(MoviesActivity.class).setup().get();
            TestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Connect"));
            assertEquals(null, list(movies).getAdapter());
        } finally {
            portal.stop();
        }
    }
}
