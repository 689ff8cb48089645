/*
 * Dialog button handler that dismisses its dialog, the same behaviour as CancelClickListener.
 */
package app.ui.dialog;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
