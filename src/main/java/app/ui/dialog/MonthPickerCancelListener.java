/*
 * Cancel button handler for the month picker. It dismisses the dialog without calling its date
 * listener, so the chosen values are not reported.
 */
package app.ui.dialog;

import android.view.View;

public class MonthPickerCancelListener implements View.OnClickListener {

    public final MonthPickerDialog monthPickerDialog;

    public MonthPickerCancelListener(MonthPickerDialog monthPickerDialog) {
        this.monthPickerDialog = monthPickerDialog;
    }

    @Override
    public void onClick(View v) {
        this.monthPickerDialog.dismiss();
    }

}
