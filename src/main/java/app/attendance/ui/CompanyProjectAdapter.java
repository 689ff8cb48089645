/*
 * Binds company projects into a RecyclerView, one row per JSON object. When the list is empty, it
 * shows a single empty-state row instead. The layout resource id doubles as the view type:
 * getItemViewType chooses it, onCreateViewHolder inflates it, and onBindViewHolder fills only rows
 * that have an item. Tapping a row opens the project through ProjectClickListener, using the
 * item's id.
 */
package app.attendance.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtilsKt;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import id.co.melleno.mone.R;

import java.util.List;

public class CompanyProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ProjectViewHolder extends RecyclerView.ViewHolder {
        public ProjectViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public final Context context;
    /**
     * Read on every call, so changes to the list show once the adapter is notified.
     */
    public final List<JsonObject> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both layouts use ProjectViewHolder, so this cast holds for the empty row too. The size
        // check then skips binding for that row.
        ProjectViewHolder projectHolder = (ProjectViewHolder) holder;
        if (this.items.size() > position) {
            JsonObject item = this.items.get(position);
            View itemView = projectHolder.itemView;
            TextView titleTxt = itemView.findViewById(R.id.company_project_title);
            TextView summaryTxt = itemView.findViewById(R.id.company_project_summary);
            ImageView imageImg = itemView.findViewById(R.id.company_project_image);
            // Resets the listener, image and texts first, so a recycled row never keeps the
            // previous project's values.
            itemView.setOnClickListener(null);
            imageImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_login_wallpaper));
            titleTxt.setText("");
            summaryTxt.setText("");
            // The title and the summary have their own tries, so a missing one leaves only that
            // text empty; one try covers the image and the click listener.
            try {
                titleTxt.setText(item.get("title").getAsString());
            } catch (Exception ignored) {}
            try {
                summaryTxt.setText(item.get("summary").getAsString());
            } catch (Exception ignored) {}
            try {
                // A missing "url" throws here, which skips the click listener as well as the
                // image.
                String imageUrl = item.get("url").getAsString();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The image is requested at 500×500 with the "ar" option. The wallpaper
                    // drawable shows while it loads and if it fails.
                    Picasso.get().load(AppUtilsKt.getResizedImageUrl(imageUrl, 500, 500, "ar"))
                        .placeholder(R.drawable.ic_login_wallpaper).error(R.drawable.ic_login_wallpaper)
                        .into(imageImg, null);
                }
                // set detail listener
                String id = item.get("id").getAsString();
                // Rows with an empty id stay without a listener.
                if (!TextUtils.isEmpty(id)) {
                    itemView.setOnClickListener(new ProjectClickListener(projectHolder, id));
                }
            } catch (Exception ignored) {}
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
            .inflate(viewType, parent, false);
        // viewType is a layout resource id from getItemViewType, either item_company_project or
        // item_empty.
        return new ProjectViewHolder(view);
    }

    public CompanyProjectAdapter(Context context, List<JsonObject> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        int total = this.items.size();
        // For example, 0 items gives 1 row (the empty placeholder), and 3 items gives 3 rows.
        return total == 0 ? 1 : total;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the stable id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int layoutId;
        // Any position past the data, which can only be row 0 of an empty list, gets the empty
        // layout.
        if (this.items.size() > position) {
            layoutId = R.layout.item_company_project;
        } else {
            layoutId = R.layout.item_empty;
        }
        return layoutId;
    }
}
