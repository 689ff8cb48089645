/*
 * Opens the detail screen's date picker on click, capping it at the current time and labelling
 * both buttons, with the dialog itself as their click listener.
 */
package app;

import android.app.DatePickerDialog;
import android.view.View;

import id.co.melleno.mone.InfoDetailEditActivity;

public class DatePickerClickListener implements View.OnClickListener {

    public final InfoDetailEditActivity activity;

    public DatePickerClickListener(final InfoDetailEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Nothing happens if the picker has not been created yet.
        if (activity.datePicker != null) {
            try {
                // An exception from setting the max date is swallowed, so the dialog still opens
                // without the cap.
                activity.datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            } catch (Exception e) {

            }
            activity.datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, "Terapkan", activity.datePicker);
            activity.datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Batal", activity.datePicker);
            activity.datePicker.show();
        }
    }
}
