/*
 * Exercises the channel grid and its search subclass against a fixed lineup that is stored again
 * before each test. Screens are built with Robolectric and then settled, because Android's Filter
 * publishes its results asynchronously and the grid fills only when they arrive. Categories are
 * reached through main-list positions, the REQUEST values -1 and -2, or no extra at all.
 */
package com.jalroza.dragonlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalriza.dragonlive.Channel;
import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.VlcVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @Before
    public void storeLineup() throws Exception {
        // Each test starts from the same stored categories and channels.
        TestSupport.storeLineup();
    }

    /**
     * A null extra gives an intent without extras, which puts AFChannelsActivity into search mode.
     */
    private static <T extends ChannelsActivity> T open(Class<T> screen, String extra, int value) {
        Intent intent = new Intent();
        if (extra != null)
            intent.putExtra(extra, value);
        return open(screen, intent);
    }

    private static <T extends ChannelsActivity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The grid is read only after settle, once the filter's published results have reached the
        // adapter.
        TestSupport.settle();
        return activity;
    }

    /**
     * Reads names through the grid's adapter, so it sees only what the grid currently shows.
     */
    private static List<String> channels(ChannelsActivity activity) {
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.grid)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Channel) adapter.getItem(i)).name);
        return names;
    }

    @Test
    public void aCategoryShowsItsChannelsInOrderFromTheMainListPosition() {
        // Position 0 of the main list holds City News and World News.
        assertEquals(Arrays.asList("City News", "World News"), channels(open(ChannelsActivity.class, "PARENT_CATEGORY", 0)));
        MoviesMainActivity main = MainScreenTest.start();
        ((ListView) ((ViewGroup) main.findViewById(R.id.categories_holder)).getChildAt(0)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Collections.singletonList("Football One"), channels(open(ChannelsActivity.class, intent)));
        // a locked category leaves the main list, so position 1 is then the next one
        DragonLiveApp.database.setLockedCategories(Collections.singletonList(3));
        // getCategories(0) is read again in each onCreate, so the lock applies to the next screen
        // opened without any restart.
        assertEquals(Collections.singletonList("Cartoons"), channels(open(ChannelsActivity.class, "PARENT_CATEGORY", 1)));
    }

    @Test
    public void allChannelsAndFavourites() {
        // -1 lists every stored channel, four here; -2 starts empty because no favourites exist
        // yet.
        assertEquals(4, channels(open(AFChannelsActivity.class, "REQUEST", -1)).size());
        assertEquals(Collections.emptyList(), channels(open(AFChannelsActivity.class, "REQUEST", -2)));
        // After ids 71 and 12 are added, the favourites grid expects exactly two channels, City
        // News then Cartoons.
        DragonLiveApp.database.addFavorite(71);
        DragonLiveApp.database.addFavorite(12);
        assertEquals(Arrays.asList("City News", "Cartoons"), channels(open(AFChannelsActivity.class, "REQUEST", -2)));
    }

    @Test
    public void searchNarrowsByNameWhateverTheCase() throws Exception {
        // No REQUEST: the search box is visible, and getCategoryId's default of -1 makes the
        // unfiltered list all four channels.
        AFChannelsActivity search = open(AFChannelsActivity.class, null, 0);
        EditText searchText = search.findViewById(R.id.txt_search);
        assertEquals(View.VISIBLE, searchText.getVisibility());
        assertEquals(4, channels(search).size());
        // Mixed case "nEWs" still matches both News channels.
        searchText.setText("nEWs");
        TestSupport.settle();
        assertEquals(Arrays.asList("City News", "World News"), channels(search));
        // the next search's filtering, on its worker thread, leaves the shown list alone
        Method filtering = search.filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
        // setAccessible is needed because performFiltering is protected; calling it alone skips
        // publishResults, so any change to the grid could only come from performFiltering itself.
        filtering.setAccessible(true);
        filtering.invoke(search.filter, "");
        assertEquals(Arrays.asList("City News", "World News"), channels(search));
        // Clearing the box brings all four channels back.
        searchText.setText("");
        TestSupport.settle();
        assertEquals(4, channels(search).size());
        // With REQUEST set, the box is never made visible and keeps the layout's GONE.
        assertEquals(View.GONE, ((EditText) open(AFChannelsActivity.class, "REQUEST", -1).findViewById(R.id.txt_search)).getVisibility());
    }

    @Test
    public void aClickPlaysTheChannel() {
        ChannelsActivity channels = open(ChannelsActivity.class, "PARENT_CATEGORY", 1);
        GridView grid = channels.findViewById(R.id.grid);
        // Position 1 is Sports, whose first cell is channel 31.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(channels).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(31, play.getIntExtra("CHANNEL_ID", 0));
        // The stream is passed on exactly as stored, including its {portal} prefix.
        assertEquals("{portal}live/31.ts", play.getStringExtra("MOVIE_URL"));
    }

    @Test
    public void aBase64ImageIsDecodedIntoTheCell() {
        ChannelsActivity channels = open(ChannelsActivity.class, "PARENT_CATEGORY", 0);
        GridView grid = channels.findViewById(R.id.grid);
        // getView is called with no recycled view, so the cell is built fresh.
        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView image = cell.findViewById(R.id.image);
        // A cell still showing the ic_logo default would mean the stored image was not decoded.
        assertNotEquals(R.drawable.ic_logo, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The holder width must equal the width that ChannelsActivity passed to the adapter.
        assertEquals(channels.getResources().getDimensionPixelSize(R.dimen.channel_item_width),
                cell.findViewById(R.id.holder).getLayoutParams().width);
    }
}
