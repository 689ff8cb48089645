/*
 * OK button handler. If a listener was given, it passes the picker and the dialog's stored hour
 * and minute to it, then dismisses the dialog.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.TimePicker;

public class TimeSetClickListener implements View.OnClickListener {

    public final TimePickerDialog timePickerDialog;

    public TimeSetClickListener(TimePickerDialog timePickerDialog) {
        this.timePickerDialog = timePickerDialog;
    }

    @Override
    public void onClick(View v) {
        final TimePicker.OnTimeChangedListener listener = this.timePickerDialog.timeListener;
        if (listener != null) {
            listener.onTimeChanged(this.timePickerDialog.timePicker, this.timePickerDialog.hour, this.timePickerDialog.minute);
        }
        this.timePickerDialog.dismiss();
    }
}
