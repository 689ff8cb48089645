package app;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import id.co.melleno.mone.LeaveTimDetailActivity;
import id.co.melleno.mone.R;

public class LeaveRejectClickListener implements View.OnClickListener {

    public final LeaveTimDetailActivity activity;

    public LeaveRejectClickListener(final LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Builds a non-cancelable confirmation, stored on the activity in place of any earlier
        // one. "OK Tolak" runs LeaveRejectConfirmListener and "Tutup" runs LeaveDialogCloseListener.
        activity.dialog = null;

        activity.dialog = new AlertDialog.Builder(activity, R.style.Dialog)
                .setCancelable(false)
                .setPositiveButton("OK Tolak", new LeaveRejectConfirmListener(activity))
                .setNegativeButton("Tutup", new LeaveDialogCloseListener(activity))
                .setTitle("Informasi")
                .setMessage("Kamu yakin akan menolak pengajuan cuti ini?").create();
        activity.dialog.show();
    }
}
