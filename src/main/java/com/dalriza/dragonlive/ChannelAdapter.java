/*
 * Adapts the channels of one category, all channels or the favorites into grid cells that show a
 * name and an image. The list starts out null and is filled only by the Filter: performFiltering
 * reads from DragonLiveApp.database and keeps names containing the constraint, then publishResults
 * swaps the channels field and refreshes the view. getItem and getView read that field directly,
 * so a filter must have published once before cells are drawn. Each image comes either from a URL
 * through the shared VolleyManager loader or from inline Base64 data.
 */
package com.dalriza.dragonlive;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalroza.dragonlive.R;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ChannelAdapter extends ArrayAdapter<Channel> implements Filterable {

    private Context context;
    private int layoutResId;
    private int itemWidth;
    private int itemHeight;
    /**
     * Null until the filter first publishes; after that it holds the last filtered list.
     */
    private List<Channel> channels;
    ImageLoader imageLoader;
    VolleyManager volleyManager;
    int categoryId;

    @Override
    public int getCount() {
        // Before any filter result this defers to ArrayAdapter, whose count is 0 because the
        // constructor passes no items.
        if(channels != null)
            return channels.size();
        else
            return super.getCount();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                final List<Channel> list = new ArrayList<>();
                // a local list: this runs on a worker thread, and only publishResults swaps the field
                List<Channel> channels;

                // -1 lists all channels, -2 the favorites
                if (categoryId == -1) {
                    channels = DragonLiveApp.database.getAllChannels();
                } else if(categoryId == -2)
                    channels = DragonLiveApp.database.getFavoriteChannels();
                else
                    channels = DragonLiveApp.database.getChannelsByCategory(categoryId);

                for (int i = 0; i < channels.size(); i++) {
                    Channel item = channels.get(i);
                    // Case-insensitive substring match: the constraint "bc" keeps "ABC News" but
                    // not "CBS", and an empty constraint keeps every channel.
                    if (item.name.toLowerCase()
                            .contains(constraint.toString().toLowerCase())) {
                        list.add(item);
                    }
                }
                results.count = list.size();
                results.values = list;
                Log.e("VALUES", results.values.toString());

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Filter calls this on the UI thread, after performFiltering has finished on its
                // worker thread.
                channels = (List<Channel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null)
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);

        FrameLayout holder = convertView.findViewById(R.id.holder);
        // Each cell is forced to the size given at construction, with 5-pixel margins, whatever
        // the layout file says.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, itemHeight);
        params.setMargins(5, 5, 5, 5);
        holder.setLayoutParams(params);
        AutofitTextView txtTitle = convertView.findViewById(R.id.txtTitle);
        txtTitle.setText(channels.get(position).name);
        final ImageView imageView = convertView.findViewById(R.id.image);
        String image = channels.get(position).image;
        // a recycled view drops the image and the pending download of the item it showed before
        if (imageView.getTag() instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        imageView.setImageBitmap(null);
        if(image.startsWith("http")){
            imageLoader = volleyManager.getImageLoader();
            // The returned container becomes the view's tag for the recycle check above. Volley
            // may call onResponse at once with a cached bitmap or with null, and then again when
            // the download ends.
            imageView.setTag(imageLoader.get(image, new ImageLoader.ImageListener() {

                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }

                // A failed download leaves the view blank, as it was cleared above.
                public void onErrorResponse(VolleyError error) {
                }
            }));
        }
        else {
            try {
                final byte[] data = android.util.Base64.decode(image, android.util.Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which also leaves
                // the view blank.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    /**
     * Width and height are the cell size in pixels; categoryId picks the source list for every
     * later filter run.
     */
    public ChannelAdapter(Context context, int layoutResId, int categoryId, int itemWidth, int itemHeight) {
        super(context, layoutResId);
        this.context = context;
        this.layoutResId = layoutResId;
        this.categoryId = categoryId;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.volleyManager = VolleyManager.getInstance();
    }
}
