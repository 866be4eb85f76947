/*
 * Builds a plain ListView in code and fills it with the categories stored under the PARENT_ID
 * fragment argument. The host must call setParentActivity and setItemClickListener before the view
 * is created, because onCreateView uses both, and it must set the arguments, since getArguments()
 * returns null otherwise.
 */
package com.jalroza.dragonlive;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalriza.dragonlive.DragonLiveApp;
import com.dalriza.dragonlive.MainCategoryAdapter;

/**
 * Lists the unlocked categories whose PARENT is the PARENT_ID argument, in C_ORDER.
 */
public class CategoriesFragment extends Fragment {
    private Activity parentActivity;
    private AdapterView.OnItemClickListener itemClickListener;

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(parentActivity);
        // The categories are read once, when the view is created; later database changes show only
        // when the view is created again.
        list.setAdapter(new MainCategoryAdapter(parentActivity, R.layout.category_item,
                DragonLiveApp.database.getCategories(getArguments().getInt("PARENT_ID"))));
        // A null listener leaves row clicks unhandled.
        list.setOnItemClickListener(itemClickListener);
        return list;
    }
}
