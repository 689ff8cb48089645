/*
 * OK button handler that reports the chosen year and 0-based month to the dialog's date listener,
 * with the day fixed at 1. It then closes the dialog.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.DatePicker;

public class MonthPickerConfirmListener implements View.OnClickListener {

    public final MonthPickerDialog monthPickerDialog;

    public MonthPickerConfirmListener(MonthPickerDialog monthPickerDialog) {
        this.monthPickerDialog = monthPickerDialog;
    }

    @Override
    public void onClick(View v) {
        DatePicker.OnDateChangedListener listener = this.monthPickerDialog.dateChangedListener;
        if(listener != null){
            // A null view is passed as the picker, so listeners must not use that argument.
            listener.onDateChanged(null, this.monthPickerDialog.year, this.monthPickerDialog.month, 1);
        }
        this.monthPickerDialog.dismiss();
    }
}
