/*
 * Click handler for the leave menu. A title of "pribadi" opens the personal leave screen and "tim"
 * opens the team leave screen, both compared case-insensitively.
 */
package app.attendance.ui;

import android.content.Intent;
import android.view.View;

import id.co.melleno.mone.LeaveActivity;
import id.co.melleno.mone.LeaveTimActivity;
import id.co.melleno.mone.api.model.LeaveMenuModel;

public final class LeaveMenuClickListener implements View.OnClickListener {
    public final LeaveMenuAdapter adapter;
    public final LeaveMenuModel leaveMenu;

    public LeaveMenuClickListener(LeaveMenuAdapter adapter, LeaveMenuModel leaveMenu) {
        this.adapter = adapter;
        this.leaveMenu = leaveMenu;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = null;
        if (leaveMenu.getTitle().equalsIgnoreCase("pribadi")) {
            intent = new Intent(adapter.context, LeaveActivity.class);
        }
        else if (leaveMenu.getTitle().equalsIgnoreCase("tim")) {
            intent = new Intent(adapter.context, LeaveTimActivity.class);
        }

        // Any other title leaves the intent null, so the tap does nothing. The result returns to
        // the adapter's context with request code 0.
        if (intent != null) {
            adapter.context.startActivityForResult(intent, 0);
        }
    }
}
