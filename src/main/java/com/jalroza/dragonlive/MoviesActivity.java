/*
 * Requests the movie list from the portal with the activation's code id when created, then shows
 * each movie's name and image in a plain list. The reply arrives off the main thread, so both
 * outcomes are posted to a Handler before any view is touched. The movies array is kept in a
 * field, and a click uses the row position to pick the same entry from it, so rows and array
 * entries must stay in the same order.
 */
package com.jalroza.dragonlive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalriza.dragonlive.ActivationInfo;
import com.dalriza.dragonlive.MainCategory;
import com.dalriza.dragonlive.MainCategoryAdapter;
import com.dalriza.dragonlive.VlcVideoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the portal's movies (mode movies); a click plays the movie with its subtitles.
 */
public class MoviesActivity extends AppCompatActivity {
    private ListView list;
    /**
     * Starts as an empty array and is replaced only when a reply with status 100 holds a movies
     * array.
     */
    private JSONArray movies = new JSONArray();
    /**
     * Created during field initialisation on the main thread, so the Runnables posted to it run
     * there.
     */
    private Handler handler = new Handler();

    private void showMovies(JSONObject response) {
        try {
            // Any status other than 100 shows the portal's message, which is "" when absent, and
            // leaves the list as it was.
            if (response.getInt("status") != 100) {
                Toast.makeText(this, response.optString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            // The field is set before the rows are built, while the adapter is set only after
            // every entry has parsed.
            movies = response.getJSONArray("movies");
            List<MainCategory> items = new ArrayList<>();
            for (int i = 0; i < movies.length(); i++) {
                // MainCategory serves as the row holder; only name and image are filled, so an
                // entry missing either key ends the whole load with a toast.
                MainCategory item = new MainCategory();
                item.name = movies.getJSONObject(i).getString("name");
                item.image = movies.getJSONObject(i).getString("image");
                items.add(item);
            }
            list.setAdapter(new MainCategoryAdapter(this, R.layout.category_item, items));
        } catch (JSONException e) {
            // Concatenating with "" turns a missing exception message into the text "null".
            Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ListView(this);
        list.setBackgroundResource(R.drawable.main_background);
        setContentView(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes the movies array directly.
                JSONObject movie = movies.optJSONObject(position);
                Intent intent = new Intent(MoviesActivity.this, VlcVideoActivity.class);
                // The opt readers give 0 or "" for missing keys, so the player gets empty values
                // instead of this handler throwing.
                intent.putExtra("MOVIE_ID", movie.optInt("id"));
                intent.putExtra("MOVIE_URL", movie.optString("stream"));
                intent.putExtra("SUBTITLE_URL", movie.optString("subtitle"));
                startActivity(intent);
            }
        });

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("mode", "movies");
            requestObject.put("code_id", ActivationInfo.getInstance().codeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OsdRequester.get().request(requestObject, new OsdRequester.OsdCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                // Posting moves showMovies onto the main thread, where views may be changed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMovies(response);
                    }
                });
            }

            @Override
            public void onError(final com.a.d.a_2 anError) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MoviesActivity.this, anError.b(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
