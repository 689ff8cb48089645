package app;

import app.attendance.LocationTracker;

/**
 * The listener that LocationRequestRunnable installs on the tracker. LocationTracker casts its
 * listener to this type to reach the attendance screen through owner and to count the batches
 * in attempts.
 */
public class AttendanceLocationCallback implements LocationTracker.LocationTrackerListener {
    public final LocationRequestRunnable owner;
    public int attempts = 0;

    public AttendanceLocationCallback(LocationRequestRunnable owner) {
        this.owner = owner;
    }
}
