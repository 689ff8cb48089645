package app.util.picker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import id.co.melleno.mone.R;

import java.util.Calendar;

/**
 * A date picker dialog with a first and a last date. A picked date that is among the disabled
 * dates is refused: the listener is not called.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface Listener {
        /**
         * month is zero-based.
         */
        void onDateSelected(int year, int month, int day);
    }

    private Listener listener;
    private int year;
    private int month;
    private int day;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar[] disabledDates = new Calendar[0];
    private int highlightColor;

    /**
     * month is zero-based; the date is the one shown first.
     */
    public static DatePickerFragment create(Listener listener, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.year = year;
        fragment.month = month;
        fragment.day = day;
        return fragment;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public void setDisabledDates(Calendar[] disabledDates) {
        this.disabledDates = disabledDates;
    }

    /**
     * Applied to the dialog's buttons.
     */
    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePickerDialog dialog = new DatePickerDialog(requireContext(), R.style.DatePickerDialog, this, year, month, day);
        // The Calendar objects are copied as instants, so later changes by the caller don't apply.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        if (highlightColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(highlightColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(highlightColor);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        for (Calendar disabled : disabledDates) {
            if (disabled.get(Calendar.YEAR) == year && disabled.get(Calendar.MONTH) == month
                    && disabled.get(Calendar.DAY_OF_MONTH) == day) {
                return;
            }
        }
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }
}
