/*
 * Dialog button handler that just dismisses the dialog it is attached to.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
