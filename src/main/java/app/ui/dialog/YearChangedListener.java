/*
 * Copies each new value of the year wheel, 1970 to 2099, into the dialog's year field, which the
 * confirm button reads later.
 */
package app.ui.dialog;

import android.widget.NumberPicker;

public class YearChangedListener implements NumberPicker.OnValueChangeListener {

    public final MonthPickerDialog monthPickerDialog;

    public YearChangedListener(MonthPickerDialog monthPickerDialog) {
        this.monthPickerDialog = monthPickerDialog;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.monthPickerDialog.year = newVal;
    }
}
