package app;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import id.co.melleno.mone.LeaveTimDetailActivity;
import id.co.melleno.mone.R;

public class LeaveApproveClickListener implements View.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveApproveClickListener(final LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Builds a non-cancelable confirmation, stored on the activity in place of any earlier
        // one. "OK Setuju" runs LeaveApproveConfirmListener and "Tutup" runs
        // LeaveApproveCloseListener.
        activity.dialog = null;

        activity.dialog = new AlertDialog.Builder(activity, R.style.Dialog)
                .setCancelable(false)
                .setPositiveButton("OK Setuju", new LeaveApproveConfirmListener(activity))
                .setNegativeButton("Tutup", new LeaveApproveCloseListener(activity))
                .setTitle("Informasi")
                .setMessage("Kamu yakin akan menyetujui pengajuan cuti ini?").create();
        activity.dialog.show();
    }
}
