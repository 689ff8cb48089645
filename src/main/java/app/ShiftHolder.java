/*
 * Pairs the attendance screen with a shift; ClockTickRunnable casts its Marker to this type to
 * reach both.
 */
package app;

import id.co.melleno.mone.AttendanceActivity;
import id.co.melleno.mone.api.model.Shift;

public class ShiftHolder implements AttendanceActivity.Marker {
    public final AttendanceActivity activity;
    public final Shift shift;

    public ShiftHolder(final AttendanceActivity activity, final Shift shift) {
        this.activity = activity;
        this.shift = shift;
    }
}
