package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalriza.dragonlive.DragonLiveApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    static MoviesMainActivity start() {
        return Robolectric.buildActivity(MoviesMainActivity.class).setup().get();
    }

    private static int metaRows(String name) {
        return (int) android.database.DatabaseUtils.queryNumEntries(DragonLiveApp.database.getReadableDatabase(),
                "USER_META_DATA", "META_NAME = ?", new String[]{name});
    }

    @Test
    public void startsWithTitleExpiryAndUnlockedCategoriesInOrder() throws Exception {
        TestSupport.activate("http://127.0.0.1:9/", "1001");
        TestSupport.storeLineup();
        DragonLiveApp.database.setLockedCategories(Collections.singletonList(3));
        MoviesMainActivity main = start();

        assertEquals("Dragon Live", main.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0);
        assertEquals(Arrays.asList("News", "Kids"), TestSupport.names(list));
        assertEquals("Your account expires on : 2027-06-30", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundIsTheDefaultUntilAnImageIsStored() {
        MoviesMainActivity main = start();
        ImageView background = main.findViewById(R.id.activityBG);
        assertEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());

        File image = new File("stubs/portal/logo.png").getAbsoluteFile();
        MyApplication.preferences.putString("bg", Uri.fromFile(image).toString());
        background = start().findViewById(R.id.activityBG);
        assertNotEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    private static void assertOpens(MoviesMainActivity main, Class<?> screen, Integer request) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(request, intent.hasExtra("REQUEST") ? (Integer) intent.getIntExtra("REQUEST", 0) : null);
    }

    @Test
    public void buttonsMenuAndKeyOpenTheirScreens() {
        MoviesMainActivity main = start();
        main.findViewById(R.id.btn_allChannels).performClick();
        assertOpens(main, AFChannelsActivity.class, -1);
        main.findViewById(R.id.btn_settings).performClick();
        assertOpens(main, SettingsActivity.class, null);
        main.findViewById(R.id.btn_settingss).performClick();
        assertOpens(main, SettingsActivity.class, null);

        shadowOf(main).clickMenuItem(R.id.action_all_channels);
        assertOpens(main, AFChannelsActivity.class, -1);
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        assertOpens(main, AFChannelsActivity.class, -2);
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertOpens(main, AFChannelsActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_movies);
        assertOpens(main, MoviesActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertOpens(main, SettingsActivity.class, null);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 239));
        assertOpens(main, AFChannelsActivity.class, -2);
    }

    @Test
    public void exitAndBackSendTheTaskBack() {
        MoviesMainActivity main = start();
        main.findViewById(R.id.btn_exit).performClick();
        TestSupport.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        shadowOf(main).clickMenuItem(R.id.action_exit);
        TestSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        main = start();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void logoutForgetsTheLoginAndFinishes() {
        MyApplication.preferences.putString("remember_me", "yes");
        MyApplication.preferences.putString("activation_code", "1234-5678");
        MoviesMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("no", MyApplication.preferences.getString("remember_me"));
        assertEquals("", MyApplication.preferences.getString("activation_code"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsChangeTheirOneRowAndInitKeepsStoredValues() {
        MyApplication.preferences.putString("bg", "content://image/1");
        assertEquals("content://image/1", MyApplication.preferences.getString("bg"));
        assertEquals(1, metaRows("bg"));
        MyApplication.preferences.putString("new_setting", "a");
        MyApplication.preferences.putString("new_setting", "b");
        assertEquals(1, metaRows("new_setting"));
        assertEquals("b", MyApplication.preferences.getString("new_setting"));

        start();
        assertEquals("FALSE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
        MyApplication.preferences.putString("ENABLE_SUBTITLES", "TRUE");
        start();
        assertEquals("TRUE", MyApplication.preferences.getString("ENABLE_SUBTITLES"));
        assertEquals(1, metaRows("ENABLE_SUBTITLES"));
    }

    @Test
    public void aStoredMacWinsAndTheSerialIsStoredOnce() {
        MyApplication.getInstance().getSharedPreferences("sp", 0).edit().putString("MAC", "0A:1B:2C:3D:4E:5F").commit();
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getStoredMacAddress(null));
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getDeviceMacAddress());
        assertEquals("0A:1B:2C:3D:4E:5F", MyApplication.getWifiMacAddress());

        String serial = MyApplication.getSerialNumber();
        assertEquals(serial, MyApplication.getInstance().getSharedPreferences("sp", 0).getString("SN", null));
        android.provider.Settings.Secure.putString(MyApplication.getAppContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "another-id");
        assertEquals(serial, MyApplication.getSerialNumber());
        assertTrue(MyApplication.isNetworkConnected());
    }
}
