/*
 * Copies each time picker change into the dialog's hour and minute fields, which the OK button
 * then passes to the caller's listener.
 */
package app.ui.dialog;

import android.widget.TimePicker;

public class TimeChangedListener implements TimePicker.OnTimeChangedListener {

    public final TimePickerDialog timePickerDialog;

    public TimeChangedListener(TimePickerDialog timePickerDialog) {
        this.timePickerDialog = timePickerDialog;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        this.timePickerDialog.hour = hour;
        this.timePickerDialog.minute = minute;
    }

}
