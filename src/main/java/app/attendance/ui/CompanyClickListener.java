/*
 * Opens CompanyActivity for one branch, passing the branch id as the "id" extra.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.CompanyActivity;
import id.co.melleno.mone.api.model.BranchLocation;

public class CompanyClickListener implements View.OnClickListener {

    public final Context context;
    public final BranchLocation branch;

    public CompanyClickListener(CompanyAdapter.CompanyViewHolder holder, Context context, BranchLocation branch) {
        this.context = context;
        this.branch = branch;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(context, CompanyActivity.class);
        // The id is read at click time from the branch given at bind time.
        intent.putExtra("id", branch.getId());

        context.startActivity(intent);
    }

}
