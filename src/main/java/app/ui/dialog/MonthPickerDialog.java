/*
 * Year-and-month picker dialog built from an inflated layout with two number wheels. It opens on
 * the current year and month, and the wheel listeners copy each change into year and month. The OK
 * button passes those values to dateChangedListener, which callers set before showing. Month
 * labels come from DateUtils.monthNames, and years run from 1970 to 2099.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import app.attendance.DateUtils;

import id.co.melleno.mone.R;

import java.util.Calendar;
import java.util.Date;

public class MonthPickerDialog extends AlertDialog
{
    public DatePicker.OnDateChangedListener dateChangedListener;
    public NumberPicker yearPicker;
    public NumberPicker monthPicker;

    public int year = 0;
    public int month = -1;

    public MonthPickerDialog(Context context){
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(false);

        View contentView = getLayoutInflater().inflate(R.layout.monthpicker, null, false);
        this.setView(contentView, 16, 0, 16, 0);

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The fields still hold their initial values here, so the wheels always start on today's
        // year and month. Changing year or month after construction does not move the wheels.
        if(year == 0){
            year = calendar.get(Calendar.YEAR);
        }
        if(month == -1){
            month = calendar.get(Calendar.MONTH);
        }

        monthPicker = contentView.findViewById(R.id.year_month_picker_month);
        yearPicker = contentView.findViewById(R.id.year_month_picker_year);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setValue(month);
        // The twelve labels map onto the range 0 to 11 set above, so the array length must match
        // that range.
        monthPicker.setDisplayedValues(DateUtils.monthNames);
        monthPicker.setOnValueChangedListener(new MonthChangedListener(this));

        yearPicker.setMinValue(1970);
        yearPicker.setMaxValue(2099);
        yearPicker.setValue(year);
        yearPicker.setOnValueChangedListener(new YearChangedListener(this));

        View okButton = contentView.findViewById(R.id.year_month_picker_ok);
        View cancelButton = contentView.findViewById(R.id.year_month_picker_cancel);

        okButton.setOnClickListener(new MonthPickerConfirmListener(this));
        cancelButton.setOnClickListener(new MonthPickerCancelListener(this));
    }
}
