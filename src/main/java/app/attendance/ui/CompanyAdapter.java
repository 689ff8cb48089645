/*
 * Lists branch locations as cards, and shows a single placeholder row when the list is empty. The
 * view type is the layout resource id itself, so onCreateViewHolder inflates it directly. Binding
 * fills in name and address, hides the badge, and attaches a CompanyClickListener for the branch.
 */
package app.attendance.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.co.melleno.mone.R;
import id.co.melleno.mone.api.model.BranchLocation;

import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final List<BranchLocation> branches;

    public CompanyAdapter(Context context, List<BranchLocation> branches) {
        this.branches = branches;

        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can show.
        return branches.size() == 0 ? 1 : branches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list end, which means only position 0 of an empty list, get the empty
        // layout.
        return branches.size() > position ? R.layout.item_company : R.layout.item_empty;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts are wrapped in the same holder type.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);

        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CompanyViewHolder companyHolder = (CompanyViewHolder) holder;

        // Skips the placeholder row, which has nothing to bind.
        if (branches.size() > position) {
            BranchLocation item = branches.get(position);

            // Replaced on every bind, so a recycled row opens the branch it now shows.
            companyHolder.itemView.setOnClickListener(new CompanyClickListener(companyHolder, context, item));

            View badge = companyHolder.itemView.findViewById(R.id.company_icon_badge);
            TextView title = companyHolder.itemView.findViewById(R.id.map_card_title);
            TextView subtitle = companyHolder.itemView.findViewById(R.id.map_card_desc);

            title.setText(item.getName());
            subtitle.setText(item.getAddress());

            badge.setVisibility(View.GONE);
        }
    }

    public static class CompanyViewHolder extends RecyclerView.ViewHolder {
        public CompanyViewHolder(View view) {
            super(view);
        }
    }

}
