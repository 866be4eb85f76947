/*
 * Builds a grid of one category's channels and starts VlcVideoActivity with the clicked channel's
 * stream and id. Subclasses change which channels appear by overriding getCategoryId, and the
 * protected filter lets them drive the same adapter.
 */
package com.jalroza.dragonlive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;

import com.dalriza.dragonlive.Channel;
import com.dalriza.dragonlive.ChannelAdapter;
import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.VlcVideoActivity;

/**
 * Grid of one category's channels. The category is the one at position PARENT_CATEGORY of the
 * main screen's list; a click plays the channel.
 */
public class ChannelsActivity extends AppCompatActivity {
    private ChannelAdapter adapter;
    /**
     * Protected so AFChannelsActivity can send search text to the same adapter; it stays null
     * until onCreate runs.
     */
    protected Filter filter;

    /**
     * Turns a position in the list of categories under parent 0 into an id. The list is read again
     * on every call, so a newly locked category shifts the later positions down by one.
     */
    protected int getCategoryId() {
        int position = getIntent().getIntExtra("PARENT_CATEGORY", 0);
        // A position past the end makes get throw IndexOutOfBoundsException.
        return DragonLiveApp.database.getCategories(0).get(position).id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        GridView grid = findViewById(R.id.grid);
        // Cell width and height come from dimension resources, so every cell gets the same size.
        adapter = new ChannelAdapter(this, R.layout.channel_item, getCategoryId(),
                getResources().getDimensionPixelSize(R.dimen.channel_item_width),
                getResources().getDimensionPixelSize(R.dimen.channel_item_height));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItem reads the adapter's current, filtered list, so the position matches the
                // cell that was shown.
                Channel channel = adapter.getItem(position);
                Intent intent = new Intent(ChannelsActivity.this, VlcVideoActivity.class);
                intent.putExtra("MOVIE_URL", channel.stream);
                intent.putExtra("CHANNEL_ID", channel.id);
                startActivity(intent);
            }
        });
        // the adapter loads its list through its filter
        filter = adapter.getFilter();
        // An empty constraint selects the whole category; until its results are published the grid
        // is empty.
        filter.filter("");
    }
}
