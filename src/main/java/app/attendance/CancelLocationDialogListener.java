/*
 * Dialog button handler that closes the dialog whose button was pressed.
 */
package app.attendance;

import android.content.DialogInterface;

public class CancelLocationDialogListener implements DialogInterface.OnClickListener {

    public CancelLocationDialogListener(LocationTracker tracker) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
