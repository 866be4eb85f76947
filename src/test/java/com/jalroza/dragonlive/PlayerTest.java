/*
 * Checks the video player activity and its libVLC player through Robolectric. It covers playback
 * and pausing, seeking, reloading, subtitles, the favourite button, the saved position, the aspect
 * menu and the offline notice. The helpers build a player from intent extras, read its private
 * MediaPlayer by reflection and read views by id, so every check goes through the same field the
 * activity drives. Tests that need subtitles or channel data start the portal server or store the
 * lineup before the activity is built.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.VlcVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Builds and sets up a player for url with one extra; an Integer value is stored as an int
     * extra, and any other value is cast to String.
     */
    private static ActivityController<VlcVideoActivity> play(String extra, Object value, String url) {
        Intent intent = new Intent().putExtra("MOVIE_URL", url);
        if (value instanceof Integer)
            intent.putExtra(extra, (Integer) value);
        else
            intent.putExtra(extra, (String) value);
        return Robolectric.buildActivity(VlcVideoActivity.class, intent).setup();
    }

    /**
     * Reads the private mMediaPlayer field, which a reload replaces, so callers fetch it again
     * after each reload instead of keeping the old object.
     */
    static MediaPlayer player(VlcVideoActivity activity) throws Exception {
        Field field = VlcVideoActivity.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private static int resource(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String time(VlcVideoActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_time)).getText().toString();
    }

    @Test
    public void playbackAndItsControls() throws Exception {
        // MOVIE_ID 0 with a live stream URL; the expected start state is playing, with the
        // progress bar gone and the pause image showing.
        VlcVideoActivity activity = play("MOVIE_ID", 0, "http://streams.example/live.ts").get();
        assertEquals("http://streams.example/live.ts", player(activity).getMedia().getUri().toString());
        assertTrue(player(activity).isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.videoProgressBar).getVisibility());
        View playPause = activity.findViewById(R.id.img_play_pause);
        assertEquals(R.drawable.pause_button, resource(playPause.getBackground()));

        // Each click toggles between playing and paused and swaps the button's background
        // resource.
        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(player(activity).isPlaying());
        assertEquals(R.drawable.play_button, resource(playPause.getBackground()));
        activity.findViewById(R.id.play_pause).performClick();
        assertTrue(player(activity).isPlaying());

        // Two forwards and then one backward show 0:2:0 and then 0:1:0, so each step is one
        // minute; times are shown as h:m:s with no zero padding.
        activity.findViewById(R.id.forward).performClick();
        activity.findViewById(R.id.forward).performClick();
        assertEquals("0:2:0 / 0:0:0", time(activity));
        activity.findViewById(R.id.backward).performClick();
        assertEquals("0:1:0 / 0:0:0", time(activity));
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // The seek happens only when tracking stops; 3725000 ms is 1 h 2 min 5 s, shown as 1:2:5.
        seekBar.setMax(7200000);
        seekBar.setProgress(3725000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(3725000, player(activity).getTime());
        assertEquals("1:2:5 / 0:0:0", time(activity));

        MediaPlayer first = player(activity);
        // Reload is expected to release the old player and start a new one that is playing.
        activity.findViewById(R.id.img_reload).performClick();
        assertNotSame(first, player(activity));
        assertTrue(first.isReleased());
        assertTrue(player(activity).isPlaying());

        // An IS_RECORDING extra of 1 makes the player treat the plain path as a file URI.
        VlcVideoActivity recording = play("IS_RECORDING", 1, "/recordings/show.ts").get();
        assertEquals("file:///recordings/show.ts", player(recording).getMedia().getUri().toString());

        // Back on key up is expected to finish the player.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subtitlesShowAtTheirSecondAndAFailedDownloadLeavesThemOff() throws Exception {
        // Subtitles are switched on before the player is built, because the player reads the
        // setting as it starts.
        MyApplication.preferences.putString("ENABLE_SUBTITLES", "TRUE");
        PortalServer portal = PortalServer.start();
        try {
            Intent movie = new Intent().putExtra("MOVIE_ID", 501).putExtra("MOVIE_URL", portal.url() + "vod/501.mp4")
                    .putExtra("SUBTITLE_URL", portal.url() + "501.srt");
            VlcVideoActivity activity = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup().get();
            // Waits for the progress bar to hide before moving the playback time.
            TestSupport.await(() -> activity.findViewById(R.id.videoProgressBar).getVisibility() == View.GONE);
            TextView subtitles = activity.findViewById(R.id.txt_subtitles);
            // At 1500 ms the first cue shows; going back to 200 ms keeps the same text, so an
            // earlier time is not expected to clear it.
            player(activity).setTime(1500);
            assertEquals("Where does the road go?", subtitles.getText().toString());
            player(activity).setTime(200);
            assertEquals("Where does the road go?", subtitles.getText().toString());
            // One forward step moves a minute ahead, where the second cue is shown.
            activity.findViewById(R.id.forward).performClick();
            assertEquals("All the way to the sea.", subtitles.getText().toString());

            // Reuses the intent with a subtitle file the portal does not serve; the failed
            // download leaves the subtitle text empty.
            movie.putExtra("SUBTITLE_URL", portal.url() + "missing.srt");
            VlcVideoActivity failed = Robolectric.buildActivity(VlcVideoActivity.class, movie).setup().get();
            TestSupport.await(() -> failed.findViewById(R.id.videoProgressBar).getVisibility() == View.GONE);
            player(failed).setTime(1500);
            assertEquals("", ((TextView) failed.findViewById(R.id.txt_subtitles)).getText().toString());
        } finally {
            portal.stop();
        }
    }

    @Test
    public void theFavouriteButtonAddsThenRemovesTheChannel() throws Exception {
        // The lineup has to hold channel 31 before it can be stored as a favourite.
        TestSupport.storeLineup();
        VlcVideoActivity activity = play("CHANNEL_ID", 31, "http://streams.example/31.ts").get();
        ImageView favourite = activity.findViewById(R.id.img_favorite);
        // Each click flips the database flag, shows a toast and swaps the icon.
        favourite.performClick();
        assertTrue(DragonLiveApp.database.isFavorite(31));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_2, resource(favourite.getDrawable()));
        favourite.performClick();
        assertFalse(DragonLiveApp.database.isFavorite(31));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorites, resource(favourite.getDrawable()));
    }

    @Test
    public void thePositionIsSavedOnPauseAndRestoredAtTheFirstPlaying() throws Exception {
        ActivityController<VlcVideoActivity> controller = play("MOVIE_ID", 502, "http://streams.example/502.mp4");
        // The position 0.4 set on movie 502 is saved by onPause; a new player for 502 resumes
        // there, while movie 503 starts at 0.
        player(controller.get()).setPosition(0.4f);
        controller.pause();
        assertEquals(0.4f, player(play("MOVIE_ID", 502, "http://streams.example/502.mp4").get()).getPosition(), 0.0001);
        assertEquals(0f, player(play("MOVIE_ID", 503, "http://streams.example/503.mp4").get()).getPosition(), 0.0001);
    }

    @Test
    public void theAspectMenuChecksAndStoresTheChosenRatio() throws Exception {
        TestSupport.storeLineup();
        ActivityController<VlcVideoActivity> controller = play("CHANNEL_ID", 31, "http://streams.example/31.ts");
        VlcVideoActivity activity = controller.get();
        // A 1920x1080 frame with square pixels gives a 16:9 surface; every ratio check allows 0.02
        // of slack for whole-pixel sizes.
        activity.onNewLayout(player(activity).getVLCVout(), 1920, 1080, 1920, 1080, 1, 1);
        ViewGroup.LayoutParams surface = activity.findViewById(R.id.surface).getLayoutParams();
        assertEquals(16 / 9f, surface.width / (float) surface.height, 0.02);

        // Choosing 4:3 resizes the surface at once.
        shadowOf(activity).clickMenuItem(R.id.resolution_4_3);
        assertEquals(4 / 3f, surface.width / (float) surface.height, 0.02);
        // Inflates the player menu into a RoboMenu and calls onPrepareOptionsMenu, as the
        // framework does before showing a menu, so the checked ratio item can be read.
        RoboMenu menu = new RoboMenu(activity);
        activity.getMenuInflater().inflate(R.menu.menu_player, menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.resolution_4_3).isChecked());
        // After a reload, and later after pause and resume, the layout is reported again so the
        // next ratio choice has a frame size to work from.
        activity.findViewById(R.id.img_reload).performClick();
        activity.onNewLayout(player(activity).getVLCVout(), 1920, 1080, 1920, 1080, 1, 1);
        shadowOf(activity).clickMenuItem(R.id.resolution_5_4);
        assertEquals(5 / 4f, surface.width / (float) surface.height, 0.02);
        controller.pause().resume();
        activity.onNewLayout(player(activity).getVLCVout(), 1920, 1080, 1920, 1080, 1, 1);
        shadowOf(activity).clickMenuItem(R.id.resolution_16_10);
        assertEquals(16 / 10f, surface.width / (float) surface.height, 0.02);

        // A new player for channel 31 is expected to find 16:10 checked, so the last choice
        // outlives the activity that made it.
        VlcVideoActivity again = play("CHANNEL_ID", 31, "http://streams.example/31.ts").get();
        menu = new RoboMenu(again);
        again.getMenuInflater().inflate(R.menu.menu_player, menu);
        again.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.resolution_16_10).isChecked());
    }

    @Test
    public void offlineShowsANoticeAndPlaysNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) DragonLiveApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the player see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VlcVideoActivity activity = play("MOVIE_ID", 0, "http://streams.example/live.ts").get();
        TextView name = activity.findViewById(R.id.txt_channel_name);
        assertEquals("You are offline", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoProgressBar).getVisibility());
        // After two seconds of looper time the notice is expected to be cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", name.getText().toString());
    }
}
