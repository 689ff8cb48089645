/*
 * Click handler for the time picker's cancel button. It closes the dialog without calling the
 * caller's time listener.
 */
package app.ui.dialog;

import android.view.View;

public class DismissTimeDialogListener implements View.OnClickListener {

    public final TimePickerDialog timePickerDialog;

    public DismissTimeDialogListener(TimePickerDialog timePickerDialog) {
        this.timePickerDialog = timePickerDialog;
    }

    @Override
    public void onClick(View v) {
        this.timePickerDialog.dismiss();
    }
}
