/*
 * 24-hour time picker dialog with its own OK and cancel buttons. TimeChangedListener copies picker
 * changes into hour and minute. OK passes those fields to the listener given to showWithTime.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import id.co.melleno.mone.R;

public class TimePickerDialog extends AlertDialog {
    /**
     * Starts at 0 and changes only through TimeChangedListener.
     */
    public int minute = 0;
    public int hour = 0;

    public TimePicker timePicker;
    public TimePicker.OnTimeChangedListener timeListener;

    public TimePickerDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.setCancelable(false);

        View contentView = getLayoutInflater().inflate(R.layout.timepicker, null);
        this.setView(contentView, 16, 0, 16, 0);

        timePicker = contentView.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);

        timePicker.setOnTimeChangedListener(new TimeChangedListener(this));

        View okButton = contentView.findViewById(R.id.timepicker_ok);
        View cancelButton = contentView.findViewById(R.id.timepicker_cancel);

        cancelButton.setOnClickListener(new DismissTimeDialogListener(this));
        okButton.setOnClickListener(new TimeSetClickListener(this));
    }

    public void showWithTime(String time, TimePicker.OnTimeChangedListener onTimeChangedListener) {
        timeListener = onTimeChangedListener;

        // Expects text such as "08:30", which gives hour 8 and minute 30. Malformed text leaves
        // the picker unchanged. Below API 23 the text is ignored, since setHour and setMinute only
        // exist from that level.
        if( ! TextUtils.isEmpty(time)){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try{
                    String []parts = TextUtils.split(time, ":");
                    int h = Integer.parseInt(parts[0]);
                    int m = Integer.parseInt(parts[1]);
                    timePicker.setHour(h);
                    timePicker.setMinute(m);
                }catch(Exception ex){
                    // keep default values
                }
            }
        }
        show();
    }

}
