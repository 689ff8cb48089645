/*
 * Opens ImageDetailActivity for one gallery list item, passing the item's title and image URL as
 * extras.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.ImageDetailActivity;

public class ImageDetailClickListener implements View.OnClickListener {

    public final String url;
    public final Context context;
    public final JsonObject item;

    public ImageDetailClickListener(
        final GalleryListAdapter.GalleryListViewHolder holder, final Context context,
        final JsonObject item, final String url) {
        this.context = context;
        this.item = item;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // A missing or non-string "title" throws and is swallowed here, so that tap does nothing.
        try {
            Intent detailIntent = new Intent(this.context, ImageDetailActivity.class);
            detailIntent.putExtra("title", this.item.get("title").getAsString());
            // The URL is the one the adapter passed in, not read from the item.
            detailIntent.putExtra("url", url);
            context.startActivity(detailIntent);
        } catch (Exception ignored) {}
    }
}
