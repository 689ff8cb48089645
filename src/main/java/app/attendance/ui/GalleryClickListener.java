/*
 * Opens ImageDetailActivity for one gallery item, passing the item's title and image URL as
 * extras.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import id.co.melleno.mone.ImageDetailActivity;

public class GalleryClickListener implements View.OnClickListener {

    public final Context context;
    public final JsonObject item;
    public final String url;

    public GalleryClickListener(
        final GalleryAdapter.GalleryViewHolder holder, final Context context,
        final JsonObject item, final String url) {
        this.context = context;
        this.item = item;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // A missing or non-string "title" throws and is swallowed, so the tap then does nothing.
        try {
            Intent detailIntent = new Intent(this.context, ImageDetailActivity.class);
            detailIntent.putExtra("title", this.item.get("title").getAsString());
            // Passes the URL given by the adapter, not a value read again from the item.
            detailIntent.putExtra("url", this.url);
            context.startActivity(detailIntent);
        } catch (Exception ignored) {}
    }
}
