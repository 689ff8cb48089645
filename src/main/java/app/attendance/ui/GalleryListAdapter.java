/*
 * Shows gallery images as 300×300 tiles in a RecyclerView. The whole row opens the full image
 * through ImageDetailClickListener.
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

public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class GalleryListViewHolder extends RecyclerView.ViewHolder {
        public GalleryListViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public final Context context;
    public final List<JsonObject> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GalleryListViewHolder galleryHolder = (GalleryListViewHolder) holder;
        final View itemView = galleryHolder.itemView;
        // There is no empty-state row, so the position always indexes a real item.
        final JsonObject item = this.items.get(position);
        final ImageView imageImg = itemView.findViewById(R.id.item_gallery_list_image);
        // Clears any previous listener. A row whose item lacks "url" then stays unclickable,
        // because the exception skips the new listener.
        itemView.setOnClickListener(null);
        // load image
        try {
            String imageUrl = item.get("url").getAsString();
            // The image is cropped to 300×300 on the server and resized and center-cropped
            // locally. ic_no_image shows while it loads and on error.
            Picasso.get().load(AppUtilsKt.getCroppedImageUrl(imageUrl, 300, 300)).resize(300, 300).centerCrop(Gravity.CENTER)
                .error(R.drawable.ic_no_image).placeholder(R.drawable.ic_no_image).into(imageImg, null);
            // set click listener
            itemView.setOnClickListener(new ImageDetailClickListener(
                galleryHolder, context, item, imageUrl));
        } catch (Exception ignored) {}
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_gallery_list, parent, false);
        return new GalleryListViewHolder(view);
    }

    public GalleryListAdapter(Context context, List<JsonObject> items) {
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
        // Each position has its own view type, so holders are only reused for the same position.
        return position;
    }
}
