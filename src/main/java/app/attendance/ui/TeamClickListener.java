/*
 * Opens TeamDetailActivity for one team member, passing the member's email under the "id" extra.
 */
package app.attendance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.TeamDetailActivity;

public class TeamClickListener implements View.OnClickListener {

    public final String email;

    public TeamClickListener(final CompanyTeamAdapter.TeamViewHolder holder, final String email) {
        this.email = email;
    }

    @Override
    public void onClick(View view) {
        try {
            // The Context comes from the tapped view, so no Context is stored.
            Context context = view.getContext();
            Intent detailIntent = new Intent(context, TeamDetailActivity.class);
            // The email is sent under the "id" key.
            detailIntent.putExtra("id", this.email);
            context.startActivity(detailIntent);
        } catch (Exception ignored) {}
    }
}
