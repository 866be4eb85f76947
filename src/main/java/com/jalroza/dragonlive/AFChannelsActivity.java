/*
 * Reuses ChannelsActivity's grid, click handling and filter, and changes only how the category id
 * is chosen. In search mode the text box is shown, and each edit is passed to the filter that the
 * parent set up in its onCreate.
 */
package com.jalroza.dragonlive;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * The channel grid for REQUEST -1 (all channels) or -2 (favourites). With no REQUEST it searches
 * all channels by name.
 */
public class AFChannelsActivity extends ChannelsActivity {

    @Override
    protected int getCategoryId() {
        // With no REQUEST extra the id defaults to -1, so search starts from all channels.
        return getIntent().getIntExtra("REQUEST", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it sets the layout and assigns filter, and the
        // watcher below uses both.
        super.onCreate(savedInstanceState);
        if (!getIntent().hasExtra("REQUEST")) {
            EditText searchText = findViewById(R.id.txt_search);
            searchText.setVisibility(View.VISIBLE);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every finished edit filters again; an empty box passes "" and brings back
                    // the full list.
                    filter.filter(s.toString());
                }
            });
        }
    }
}
