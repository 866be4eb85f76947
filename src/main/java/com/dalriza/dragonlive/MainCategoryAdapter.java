/*
 * Shows a given list of categories as cells with a name and an image. The list comes in through
 * the constructor and stays in the items field, which getCount and getView read. Each image is
 * either fetched by URL through the shared VolleyManager loader or decoded from inline Base64.
 * When fetched, the pending request is kept as the view's tag so that a recycled view can cancel
 * it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalroza.dragonlive.R;

import java.util.List;

public class MainCategoryAdapter extends ArrayAdapter<MainCategory> {
    int layoutResId;
    Context context;
    List<MainCategory> items;
    ImageLoader imageLoader;
    VolleyManager volleyManager;

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i("MainCategory", items.get(position).name);
        Log.i("MainCategoryImage", items.get(position).image);
        if(convertView == null)
            convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, null);
        final ImageView imageView = convertView.findViewById(R.id.image);

        TextView txtName = convertView.findViewById(R.id.txt_name);
        txtName.setText(items.get(position).name);
        // The image is either a URL or Base64-encoded data
        String image = items.get(position).image;
        // a recycled view drops the image and the pending download of the item it showed before
        if (imageView.getTag() instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        imageView.setImageBitmap(null);
        // Only a value starting with "http" goes to Volley; any other text is handed to the Base64
        // decoder.
        if(image.startsWith("http")){
            imageLoader = volleyManager.getImageLoader();
            // Volley may call onResponse at once with a cached bitmap or with null, and then again
            // when the download completes.
            imageView.setTag(imageLoader.get(image, new ImageLoader.ImageListener() {

                         @Override
                         public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                             imageView.setImageBitmap(container.getBitmap());
                         }

                         // A failed download leaves the view blank, as it was cleared above.
                         @Override
                         public void onErrorResponse(VolleyError error) {

                         }
                     }));
        }
        else {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input; the catch
                // below leaves the image view empty in that case.
                byte[] data = android.util.Base64.decode(image, android.util.Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which also leaves
                // the view blank.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
        return convertView;
    }

    public MainCategoryAdapter(Context context, int layoutResId, List<MainCategory> items) {
        super(context, layoutResId, items);
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        // Gets the process-wide VolleyManager, creating it on first use.
        this.volleyManager = VolleyManager.getInstance();
    }
}
