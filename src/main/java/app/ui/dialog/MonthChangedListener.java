/*
 * Copies each new value of the month wheel, 0 to 11, into the dialog's month field, which the
 * confirm button later reports.
 */
package app.ui.dialog;

import android.widget.NumberPicker;

public class MonthChangedListener implements NumberPicker.OnValueChangeListener {

    public final MonthPickerDialog monthPickerDialog;

    public MonthChangedListener(MonthPickerDialog monthPickerDialog) {
        this.monthPickerDialog = monthPickerDialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.monthPickerDialog.month = newVal;
    }
}
