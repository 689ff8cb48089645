/*
 * Binds company team members into a RecyclerView, one row per JSON object, with a single
 * empty-state row when the list is empty. The view type is the layout id, which onCreateViewHolder
 * inflates. onBindViewHolder fills the name, the designation name and the avatar, and wires a
 * TeamClickListener keyed by the member's email.
 */
package app.attendance.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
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

public class CompanyTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class TeamViewHolder extends RecyclerView.ViewHolder {
        public TeamViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public final Context context;
    public final List<JsonObject> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, final int pos) {
        // Skips the single empty-state row that getItemCount adds for an empty list.
        if (this.items.size() > pos) {
            final TeamViewHolder holder = (TeamViewHolder) h;
            JsonObject item = this.items.get(pos);
            // Clears any listener from a recycled row. Only rows with a non-empty email get a new
            // one below.
            holder.itemView.setOnClickListener(null);
            TextView nameTxt = holder.itemView.findViewById(R.id.company_team_name),
            designTxt = holder.itemView.findViewById(R.id.company_team_designation);
            ImageView avatarImg = holder.itemView.findViewById(R.id.company_team_avatar);
            View badgeView = holder.itemView.findViewById(R.id.company_team_avatar_badge);
            // The avatar badge is hidden on every bind.
            badgeView.setVisibility(View.GONE);
            // set name
            try {
                nameTxt.setText(item.get("name").getAsString());
            } catch (Exception ignored) {}
            // set designation
            designTxt.setText("");
            try {
                // "designation" must be a JSON object holding "name". A string or JSON null
                // throws, and the text stays empty.
                JsonObject designation = item.get("designation").getAsJsonObject();
                if (designation != null) {
                    designTxt.setText(designation.get("name").getAsString());
                }
            } catch (Exception ignored) {}
            // set detail listener
            try {
                // The email serves as the identifier that TeamClickListener passes to the detail
                // screen.
                String email = item.get("email").getAsString();
                if (!TextUtils.isEmpty(email)) {
                    holder.itemView.setOnClickListener(new TeamClickListener(holder, email));
                }
            } catch (Exception ignored) {}
            // set default avatar
            if (avatarImg != null) {
                // Resets the default avatar before loading, and cancels a load still pending, so a
                // recycled row never shows the previous member's photo while the new one loads or
                // when there is none.
                Picasso.get().cancelRequest(avatarImg);
                avatarImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_person));
            }
            // image url
            try {
                // The photo is requested cropped to 250×250 from the server and is also resized
                // and center-cropped locally. ic_person shows while it loads and if it fails.
                String imageUrl = item.get("photo_url").getAsString();
                if (!TextUtils.isEmpty(imageUrl)) {
                    Picasso.get().load(AppUtilsKt.getCroppedImageUrl(imageUrl, 250, 250))
                        .placeholder(R.drawable.ic_person).resize(250, 250).centerCrop(Gravity.CENTER)
                        .error(R.drawable.ic_person).into(avatarImg, null);
                }
            } catch (Exception ignored) {}
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context)
            .inflate(viewType, parent, false);
        // One holder class serves both item_company_team and item_empty.
        return new TeamViewHolder(view);
    }

    public CompanyTeamAdapter(Context context, List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        int total = this.items.size();
        // Returns at least 1, so an empty list still shows the item_empty row.
        return total == 0 ? 1 : total;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the stable id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id is the view type. Positions past the data get item_empty.
        return this.items.size() > position ? R.layout.item_company_team : R.layout.item_empty;
    }
}
