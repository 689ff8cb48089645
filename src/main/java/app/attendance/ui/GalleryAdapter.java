/*
 * Shows gallery images as 100×100 thumbnails in a RecyclerView. Each card opens the full image
 * through GalleryClickListener.
 */
package app.attendance.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import id.co.melleno.mone.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public final Context context;
    public final List<JsonObject> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GalleryViewHolder galleryHolder = (GalleryViewHolder) holder;
        // There is no empty-state row here. getItemCount equals the list size, so each position
        // has an item.
        final JsonObject item = this.items.get(position);
        final ImageView imageImg = galleryHolder.itemView.findViewById(R.id.item_gallery_image);
        View cardView = galleryHolder.itemView.findViewById(R.id.item_gallery_card);
        // Clears the previous listener, so a card whose item lacks "url" is not clickable.
        cardView.setOnClickListener(null);
        // load image
        try {
            String imageUrl = item.get("url").getAsString();
            // The thumbnail is cropped to 100×100 on the server and resized locally. ic_no_image
            // shows while it loads and on error.
            Picasso.get().load(AppUtilsKt.getCroppedImageUrl(imageUrl, 100, 100)).resize(100, 100).centerCrop(Gravity.CENTER)
                .error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image).into(imageImg, null);
            // set click listener
            cardView.setOnClickListener(
                new GalleryClickListener(galleryHolder, context, item, imageUrl));
        } catch (Exception ignored) {}
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
            .inflate(R.layout.item_gallery, parent, false);
        // Always inflates item_gallery, whatever the view type.
        return new GalleryViewHolder(view);
    }

    public GalleryAdapter(Context context, List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }
}
