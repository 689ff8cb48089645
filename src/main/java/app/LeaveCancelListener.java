package app;

import android.content.DialogInterface;

import id.co.melleno.mone.LeaveTimDetailActivity;

/**
 * Only dismisses the dialog. The activity argument is not kept.
 */
public class LeaveCancelListener implements DialogInterface.OnClickListener {

    public LeaveCancelListener(final LeaveTimDetailActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
