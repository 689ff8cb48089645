/*
 * Shows leave menu entries as rows with a title, an icon and a badge for new requests, and
 * attaches to each row a LeaveMenuClickListener that holds this adapter and the row's model.
 */
package app.attendance.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.LeaveMenuModel;

import java.util.ArrayList;

public class LeaveMenuAdapter extends RecyclerView.Adapter {
    public final ArrayList<LeaveMenuModel> items;
    public final AppCompatActivity context;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_leave_menu, parent, false);
        return new LeaveMenuViewHolder(view);
    }

    /**
     * The activity is the context used to load icons; the list is kept by reference.
     */
    public LeaveMenuAdapter(AppCompatActivity context, ArrayList<LeaveMenuModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LeaveMenuViewHolder viewHolder = (LeaveMenuViewHolder) holder;
        LeaveMenuModel model = items.get(position);
        viewHolder.title.setText(model.getTitle());
        // getDrawableImg is passed as a drawable resource id, which ContextCompat resolves against
        // the activity.
        viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, model.getDrawableImg()));
        // The badge and its count are shown only for a positive number of new requests.
        if (model.getTotalPermintaanBaru() > 0) {
            viewHolder.alertBox.setVisibility(View.VISIBLE);
            viewHolder.requestCount.setText(String.valueOf(model.getTotalPermintaanBaru()));
        } else {
            viewHolder.alertBox.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, so a recycled row acts on the model it currently
        // shows.
        viewHolder.itemView.setOnClickListener(
                new LeaveMenuClickListener(this, model)
        );
    }

    public static class LeaveMenuViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout alertBox;
        public final TextView requestCount;
        public final ImageView icon;
        public final TextView title;

        /**
         * Child views are looked up once when the holder is created, so each bind only sets
         * values.
         */
        public LeaveMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.content_leave_menu_image);
            this.title = itemView.findViewById(R.id.content_leave_menu_title);
            this.alertBox = itemView.findViewById(R.id.content_leave_menu_alert);
            this.requestCount = itemView.findViewById(R.id.content_leave_menu_permintaan);
        }

    }
}
