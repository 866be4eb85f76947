/*
 * Drives the main screen through Robolectric and checks what it shows and starts: the action bar
 * title, the expiry toast, the unlocked categories, the background image, cached row images, the
 * screens its buttons, menu and keys open, and the exit and logout flows, plus the stored settings
 * and device identifiers it relies on. The tests share the static start helper, which builds the
 * activity through its whole setup. TestSupport steps store an activation or the lineup before a
 * screen is built, because the screen reads them as it starts. Some tests clear static singletons
 * by reflection so that the next use reads fresh state.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.MainCategory;
import com.dalriza.dragonlive.VolleyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Builds the activity and runs create, start, resume and visible through setup(), so the
     * returned screen has laid out its views; other test classes reuse it.
     */
    static MoviesMainActivity start() {
        return Robolectric.buildActivity(MoviesMainActivity.class).setup().get();
    }

    /**
     * Counts the USER_META_DATA rows whose META_NAME equals the given name, through the app
     * database's readable handle, so a test can tell whether a setting was written as one row or
     * as several.
     */
    private static int metaRows(String name) {
        return (int) android.database.DatabaseUtils.queryNumEntries(DragonLiveApp.database.getReadableDatabase(),
                "USER_META_DATA", "META_NAME = ?", new String[]{name});
    }

    @Test
    public void startsWithTitleExpiryAndUnlockedCategoriesInOrder() throws Exception {
        // The activation has to be stored before the screen starts, since the toast checked below
        // shows its expiry.
        TestSupport.activate("http://127.0.0.1:9/", "1001");
        TestSupport.storeLineup();
        // Locks category 3, so the list below is expected to leave that category out and keep the
        // others in their stored order.
        DragonLiveApp.database.setLockedCategories(Collections.singletonList(3));
        MoviesMainActivity main = start();

        assertEquals("Dragon Live", main.getSupportActionBar().getTitle().toString());
        // The category list has no id of its own; it is the first child of the holder view.
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0);
        assertEquals(Arrays.asList("News", "Kids"), TestSupport.names(list));
        assertEquals("Your account expires on : 2027-06-30", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundIsTheDefaultUntilAnImageIsStored() {
        MoviesMainActivity main = start();
        ImageView background = main.findViewById(R.id.activityBG);
        // With no bg setting stored, the image view's drawable is built from the default
        // background resource.
        assertEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());

        File image = new File("stubs/portal/logo.png").getAbsoluteFile();
        // Stores a file URI under bg; only a newly started screen is checked, because the one
        // above has already loaded its background.
        MyApplication.preferences.putString("bg", Uri.fromFile(image).toString());
        background = start().findViewById(R.id.activityBG);
        assertNotEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowImagesAreCachedByTheirSizeAndARecycledRowKeepsItsOwn() throws Exception {
        // a fresh loader: an earlier test's ended looper may hold back the shared one's deliveries
        Field field = VolleyManager.class.getDeclaredField("instance");
        // Setting the private static field to null makes the next getInstance call build a new
        // manager with its own loader and cache.
        field.setAccessible(true);
        field.set(null, null);
        PortalServer portal = PortalServer.start();
        TestSupport.storeLineup();
        ListView list = (ListView) ((ViewGroup) start().findViewById(R.id.categories_holder)).getChildAt(0);
        String url = portal.url() + "logo.png";
        ((MainCategory) list.getAdapter().getItem(0)).image = url;
        View row = list.getAdapter().getView(0, null, list);
        ImageView image = row.findViewById(R.id.image);
        // Recycles the first row's view for the second item; the assertion further down checks
        // that the view keeps the drawable it holds at this point and is not overwritten by the
        // first item's download.
        list.getAdapter().getView(1, row, list);
        Drawable own = image.getDrawable();
        // the same download for another view: the row's own request, were it still pending, lands with it
        ImageView other = new ImageView(row.getContext());
        ImageLoader loader = VolleyManager.getInstance().getImageLoader();
        loader.get(url, ImageLoader.getImageListener(other, 0, 0));
        // Advances the main looper's clock 100 ms per check, so delayed deliveries can run, until
        // the other view has its bitmap.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return other.getDrawable() != null;
        });
        portal.stop();
        // The recycled row's image must not have been changed by the earlier item's download.
        assertSame(own, image.getDrawable());

        // Reaches the loader's private cache, and then that cache's private LruCache, by
        // reflection so its size can be read.
        field = ImageLoader.class.getDeclaredField("mCache");
        field.setAccessible(true);
        ImageLoader.ImageCache imageCache = (ImageLoader.ImageCache) field.get(loader);
        field = imageCache.getClass().getDeclaredField("cache");
        field.setAccessible(true);
        LruCache<?, ?> cache = (LruCache<?, ?>) field.get(imageCache);
        int size = cache.size();
        // A 64x64 ARGB_8888 bitmap takes 64 × 64 × 4 = 16384 bytes, so a cache sized in kilobytes
        // grows by 16 and not by one entry.
        imageCache.putBitmap("64x64", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        assertEquals("kilobytes", size + 16, cache.size());
    }

    /**
     * Consumes the next started intent and checks both its class and its REQUEST extra; a null
     * request means the intent must carry no REQUEST extra at all.
     */
    private static void assertOpens(MoviesMainActivity main, Class<?> screen, Integer request) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(request, intent.hasExtra("REQUEST") ? (Integer) intent.getIntExtra("REQUEST", 0) : null);
    }

    @Test
    public void buttonsMenuAndKeyOpenTheirScreens() {
        MoviesMainActivity main = start();
        // Each click is followed by assertOpens, which takes that started intent off the queue, so
        // every check sees only the screen opened by the step just before it.
        main.findViewById(R.id.btn_allChannels).performClick();
        assertOpens(main, AFChannelsActivity.class, -1);
        main.findViewById(R.id.btn_settings).performClick();
        assertOpens(main, SettingsActivity.class, null);
        // Both settings buttons, despite their different ids, are expected to open the settings
        // screen.
        main.findViewById(R.id.btn_settingss).performClick();
        assertOpens(main, SettingsActivity.class, null);

        shadowOf(main).clickMenuItem(R.id.action_all_channels);
        assertOpens(main, AFChannelsActivity.class, -1);
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        // Favorites opens the channels screen with request -2, all channels with -1, and search
        // with no request.
        assertOpens(main, AFChannelsActivity.class, -2);
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertOpens(main, AFChannelsActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_movies);
        assertOpens(main, MoviesActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertOpens(main, SettingsActivity.class, null);

        // Key code 239 is expected to open the channels screen with request -2, as the favorites
        // menu item does.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 239));
        assertOpens(main, AFChannelsActivity.class, -2);
    }

    @Test
    public void exitAndBackSendTheTaskBack() {
        MoviesMainActivity main = start();
        main.findViewById(R.id.btn_exit).performClick();
        // Cancelling the exit dialog must leave the task in place; clickDialog also idles the
        // looper the click passes through.
        TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // The menu's exit item shows the same kind of dialog, and confirming it moves the task to
        // the back.
        shadowOf(main).clickMenuItem(R.id.action_exit);
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // Uses a fresh screen, because the previous one's task has already been moved back.
        main = start();
        // Back needs no dialog click to move the task back.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void logoutForgetsTheLoginAndFinishes() {
        // Both values are stored before the screen starts, so logout has to overwrite values that
        // were already set.
        MyApplication.preferences.putString("remember_me", "yes");
        MyApplication.preferences.putString("activation_code", "1234-5678");
        MoviesMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("no", MyApplication.preferences.getString("remember_me"));
        // Logout blanks the activation code to an empty string rather than removing it.
        assertEquals("", MyApplication.preferences.getString("activation_code"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsChangeTheirOneRowAndInitKeepsStoredValues() {
        MyApplication.preferences.putString("bg", "content://image/1");
        assertEquals("content://image/1", MyApplication.preferences.getString("bg"));
        // Each preferences write lands in USER_META_DATA as one row for its name.
        assertEquals(1, metaRows("bg"));
        MyApplication.preferences.putString("new_setting", "a");
        // Writing the same name twice must update the row in place, not add a second row.
        MyApplication.preferences.putString("new_setting", "b");
        assertEquals(1, metaRows("new_setting"));
        assertEquals("b", MyApplication.preferences.getString("new_setting"));

        // Starting the screen is expected to seed ENABLE_SUBTITLES with FALSE when it has no value
        // yet.
        start();
        assertEquals("FALSE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
        MyApplication.preferences.putString("ENABLE_SUBTITLES", "TRUE");
        // A second start must keep the stored TRUE and must not add a row.
        start();
        assertEquals("TRUE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
        assertEquals(1, metaRows("ENABLE_SUBTITLES"));
    }

    @Test
    public void aStoredMacWinsAndTheSerialIsStoredOnce() {
        MyApplication.getInstance().getSharedPreferences("sp", 0).edit().putString("MAC", "0A:1B:2C:3D:4E:5F").commit();
        // The MAC stored in the sp preferences is expected from every MAC getter, even when the
        // stored-MAC getter is passed null.
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getStoredMacAddress(null));
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getDeviceMacAddress());
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getWifiMacAddress());

        // The first call is expected to store the serial under SN.
        String serial = MyApplication.getSerialNumber();
        assertEquals(serial, MyApplication.getInstance().getSharedPreferences("sp", 0).getString("SN", null));
        // After ANDROID_ID changes, the serial must come back unchanged, matching the stored SN
        // value.
        android.provider.Settings.Secure.putString(MyApplication.getAppContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "another-id");
        assertEquals(serial, MyApplication.getSerialNumber());
        // Robolectric reports a connected network by default, and this call is expected to report
        // that.
        assertTrue(MyApplication.isNetworkConnected());
    }
}
