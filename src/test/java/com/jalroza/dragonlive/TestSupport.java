package com.jalroza.dragonlive;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.dalriza.dragonlive.ActivationInfo;
import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.MainCategory;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: activation, the stand-in portal's lineup, waiting for callbacks. */
class TestSupport {

    /** Stores the activation as the app finds it and makes ActivationInfo read it again. */
    static void activate(String host, String codeId) throws Exception {
        // commit writes synchronously, so the next read sees these values. Clearing the cached
        // instance makes ActivationInfo load them again.
        DragonLiveApp.getAppContext().getSharedPreferences("ActivationInfo", Context.MODE_PRIVATE).edit()
                .putString("host", host).putString("code_id", codeId).putString("expire", "2027-06-30").commit();
        Field instance = ActivationInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Stores the stand-in portal's categories and channels, as a refresh would. */
    static void storeLineup() throws Exception {
        // The path is relative to the working directory of the test run, and only the "channels"
        // object is used.
        JSONObject lineup = new JSONObject(new String(Files.readAllBytes(new File("stubs/portal/portal.json").toPath())))
                .getJSONObject("channels");
        DragonLiveApp.database.replaceLineup(lineup.getJSONArray("categories"), lineup.getJSONArray("channels"));
    }

    /** Runs the main looper until the condition holds, for answers that arrive on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up after ten seconds. The first idle runs callbacks already queued before
        // the condition is checked.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets every looper (the main one and workers such as a Filter's) run what it has queued. */
    static void settle() {
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        // The main looper runs again last, since workers may have posted results to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the latest dialog; the dialog hands the click on through the looper. */
    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // A null adapter gives an empty list, and every item must be a MainCategory.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((MainCategory) list.getAdapter().getItem(i)).name);
        return names;
    }
}
