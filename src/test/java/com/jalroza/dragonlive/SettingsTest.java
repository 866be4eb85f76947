/*
 * Checks that choices made on the settings screen reach the screens that use them. A picked image
 * becomes the main screen's background once that screen resumes, and the subtitles box decides
 * whether the player shows a subtitle at a given time. The main screen is kept as a controller so
 * its lifecycle can be stepped after the settings change.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalriza.dragonlive.VlcVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aPickedImageBecomesTheMainScreensBackgroundOnResume() {
        ActivityController<MoviesMainActivity> main = Robolectric.buildActivity(MoviesMainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The button is expected to open a document picker for images, which the test answers with
        // a local file URI.
        settings.findViewById(R.id.btn_background).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.fromFile(new File("stubs/portal/logo.png").getAbsoluteFile());
        // Delivering the picker's result is expected to store the URI under bg.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), MyApplication.preferences.getString("bg"));

        // Pausing and resuming the main screen is enough for it to load the new background,
        // without rebuilding it.
        main.pause().resume();
        ImageView background = main.get().findViewById(R.id.activityBG);
        assertNotEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    /**
     * Builds a player with no MOVIE_ID, waits for loading to finish, moves to 1500 ms and returns
     * the subtitle text shown at that time.
     */
    private static String subtitleAtOneSecond(PortalServer portal) throws Exception {
        Intent movie = new Intent().putExtra("MOVIE_URL", portal.url() + "vod/501.mp4")
                .putExtra("SUBTITLE_URL", portal.url() + "501.srt");
        VlcVideoActivity player = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup().get();
        TestSupport.await(() -> player.findViewById(R.id.videoProgressBar).getVisibility() == View.GONE);
        PlayerTest.player(player).setTime(1500);
        return ((TextView) player.findViewById(R.id.txt_subtitles)).getText().toString();
    }

    @Test
    public void theSubtitlesBoxTurnsThePlayersSubtitlesOnAndOff() throws Exception {
        PortalServer portal = PortalServer.start();
        try {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            CheckBox subtitles = settings.findViewById(R.id.chk_subtitles);
            // The box starts unchecked while ENABLE_SUBTITLES has not been set to TRUE.
            assertFalse(subtitles.isChecked());
            subtitles.performClick();
            assertEquals("TRUE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
            assertEquals("Where does the road go?", subtitleAtOneSecond(portal));

            // A new settings screen reads the stored TRUE, so the box starts checked; clicking it
            // again stores FALSE, and the player then shows no subtitle.
            settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            subtitles = settings.findViewById(R.id.chk_subtitles);
            assertTrue(subtitles.isChecked());
            subtitles.performClick();
            assertEquals("FALSE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
            assertEquals("", subtitleAtOneSecond(portal));
        } finally {
            portal.stop();
        }
    }
}
