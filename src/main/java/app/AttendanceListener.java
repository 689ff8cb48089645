package app;

import app.scan.WifiScanner.ScanCallback;

import id.co.melleno.mone.AttendanceActivity;

/**
 * Scan callback bound to one attendance screen; it adds no handlers of its own.
 */
public class AttendanceListener implements ScanCallback {

    public final AttendanceActivity activity;

    public AttendanceListener(final AttendanceActivity activity) {
        this.activity = activity;
    }
}
