/*
 * Shows news items held as JsonObjects, with one placeholder row when the list is empty. setItem
 * first resets every view to "..." and the default icon. It then fills each field inside its own
 * try, so a missing or malformed field leaves only that view at its placeholder. The description
 * pairs the author with a relative age, or with a full date once that age contains "tahun". Images
 * are resolved against the API base URL and loaded with Picasso. A click opens the item through
 * NewsClickListener.
 */
package app.attendance.ui;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import app.api.ApiConfig;
import app.util.AppUtilsKt;
import id.co.melleno.mone.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<JsonObject> newsItems;

    public NewsAdapter(List<JsonObject> newsItems) {
        this.newsItems = newsItems;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show.
        return newsItems.size() == 0 ? 1 : newsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id serves as the view type and is inflated as-is in onCreateViewHolder.
        return newsItems.size() > position ? R.layout.item_news : R.layout.item_empty;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NewsViewHolder newsHolder = (NewsViewHolder) holder;

        if (newsItems.size() > position) {
            setItem(newsHolder, newsItems, position);
        }
    }

    private static void setItem(NewsViewHolder holder, List<JsonObject> data, int position) {
        // A fresh config is created on each bind and used only for its base URL.
        ApiConfig apiConfig = ApiConfig.create();

        TextView label = holder.itemView.findViewById(R.id.news_card_label);
        TextView title = holder.itemView.findViewById(R.id.news_card_title);
        TextView desc = holder.itemView.findViewById(R.id.news_card_desc);
        ImageView image = holder.itemView.findViewById(R.id.news_card_image);

        // Reset before filling, because a recycled holder still shows the previous item's values.
        desc.setText("...");
        label.setText("...");
        title.setText("...");
        image.setImageResource(R.drawable.ic_icon);

        JsonObject itemJson = data.get(position);

        // A missing key makes get return null and getAsString throw, and the catch leaves the
        // "..." text.
        try {
            label.setText(AppUtilsKt.translateCategory(itemJson.get("category").getAsString()));
        } catch (Exception ignore) {
            // Ignore exception
        }

        try {
            title.setText(itemJson.get("title").getAsString());
        } catch (Exception ignore) {
            // Ignore exception
        }

        try {
            Date now = new Date();
            Date createdDate = app.attendance.DateUtils.parseDate(itemJson.get("created_at").getAsString(), "yyyy-MM-dd'T'HH:mm:ss");
            String timeAgo = app.attendance.DateUtils.timeAgo(createdDate, now);
            // Swaps the relative text for day, month name and year; Calendar.MONTH is zero-based
            // and indexes monthNames directly, so January reads monthNames[0].
            if (timeAgo.contains("tahun")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(createdDate);

                timeAgo = cal.get(Calendar.DATE) + " " + app.attendance.DateUtils.monthNames[cal.get(Calendar.MONTH)]+ " " + cal.get(Calendar.YEAR);
            }

            // Any exception in this block, such as a missing author or an unparsable created_at,
            // leaves desc at "...".
            desc.setText(itemJson.get("author").getAsString() + " • " + timeAgo);
        } catch (Exception ignore) {
            // Ignore exception
        }

        Context context = holder.itemView.getContext();
        boolean valid = false;
        if (context != null) {
            try {
                String baseUrl = apiConfig.getBaseUrl();
                String imgURL = itemJson.get("url").getAsString();
                if (imgURL != null && !"".equals(imgURL)) {
                    if (imgURL.startsWith("/")) {
                        // A root-relative path drops its leading slash and is appended straight to
                        // baseUrl.
                        imgURL = baseUrl + imgURL.substring(1);
                    }

                    String finalURL = imgURL;
                    // Only URLs under the API base get the resized 300x300 "ar" variant; other
                    // URLs load unchanged.
                    if (imgURL.startsWith(baseUrl)) {
                        finalURL = AppUtilsKt.getResizedImageUrl(imgURL, 300, 300, "ar");
                    }

                    // The icon shows while loading and replaces the image if the load fails; the
                    // image is cropped to 300x300 and anchored at the end edge.
                    Picasso.get().load(finalURL).placeholder(R.drawable.ic_icon).resize(300, 300).centerCrop(Gravity.END).error(R.drawable.ic_icon).into(image, null);

                    // Marks that a load was queued, not that it succeeded; failures are covered by
                    // the error drawable.
                    valid = true;
                }
            } catch (Exception e) {
                Log.e("HTTP_IMAGE_ERROR", "setItem: " + e.getMessage());
            }
        }

        // Covers an absent, empty or failing URL, so the row never keeps a recycled image.
        if (!valid && context != null) {
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_icon));
        }

        // Without an "id", the row gets no click listener, not even the one of its previous item.
        if (context != null) {
            holder.itemView.setOnClickListener(null);
            try {
                String id = itemJson.get("id").getAsString();

                holder.itemView.setOnClickListener(new NewsClickListener(holder, context, id));
            } catch (Exception ignore) {
                // Ignore exception
            }
        }
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        public NewsViewHolder(View view) {
            super(view);
        }
    }

}
