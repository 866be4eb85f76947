/*
 * Drives the lock flow on the main screen: a menu item opens the password dialog, the right
 * password opens the lock dialog, and OK there changes which categories the main list shows.
 * Dialogs are found by fragment tag after the main looper is idled, because fragment transactions
 * and click effects are posted rather than run at once.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Returns null when no fragment has that tag, which is how the test sees that a wrong password
     * opened nothing.
     */
    private static AlertDialog dialog(MoviesMainActivity main, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void enterPassword(MoviesMainActivity main, String password) {
        shadowOf(main).clickMenuItem(R.id.action_lock);
        AlertDialog dialog = dialog(main, "password_fragment");
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the lock dialog with the right password and toggles the named category's check. */
    private static List<String> toggle(MoviesMainActivity main, String category) {
        enterPassword(main, "2255");
        AlertDialog lock = dialog(main, "lock_packages");
        ListAdapter items = lock.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Each item's toString is the category name, because the dialog was given plain name
            // strings.
            if (category.equals(items.getItem(i).toString()))
                shadowOf(lock).clickOnItem(i);
        }
        lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the names from the first child of categories_holder after the listener has run.
        return TestSupport.names((ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0));
    }

    @Test
    public void theRightPasswordOpensTheLockAndLockedCategoriesLeaveTheList() throws Exception {
        TestSupport.storeLineup();
        MoviesMainActivity main = MainScreenTest.start();
        // Both an empty entry and a wrong one give the Wrong Password toast and open no lock
        // dialog.
        for (String wrong : new String[]{"", "5522"}) {
            enterPassword(main, wrong);
            assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
            assertNull(dialog(main, "lock_packages"));
        }
        // Two toggles: the first locks Sports and removes it, and the second unchecks it and
        // restores News, Sports, Kids.
        assertEquals(Arrays.asList("News", "Kids"), toggle(main, "Sports"));
        assertEquals(Arrays.asList("News", "Sports", "Kids"), toggle(main, "Sports"));
    }
}
