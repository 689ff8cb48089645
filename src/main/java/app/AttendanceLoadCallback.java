/*
 * Fills the attendance edit screen from a loaded attendance record. On a network error it shows
 * the client's error dialog, and on any other failure it closes the activity. On success it stores
 * the body on the activity, copies the date and the clock-in and clock-out times into the view
 * fields, and enables the edit controls. A null body leaves the description and submit controls
 * disabled.
 */
package app;

import id.co.melleno.mone.AttendanceEditActivity;
import id.co.melleno.mone.api.model.AttendanceData;

import app.attendance.DateUtils;
import app.network.ApiCallback;
import retrofit2.Response;

public class AttendanceLoadCallback extends ApiCallback<AttendanceData> {

    public final AttendanceEditActivity activity;

    public AttendanceLoadCallback(AttendanceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<AttendanceData> response, Throwable t) {
        // The progress dialog is closed first, whatever the outcome.
        activity.progressDialog.dismiss();
        if (networkError) {
            activity.apiClient.showErrorDialog();
        } else if (!failed) {
            activity.attendanceData = response.body();
            // These stay disabled unless a non-null body is shown below, so an empty reply leaves
            // the form locked.
            activity.description.setEnabled(false);
            activity.submitButton.setEnabled(false);

            if (activity.attendanceData != null) {
                String dateLabel = DateUtils.formatParsedDate(activity.attendanceData.getAttendanceDateString(), "yyyy-MM-dd");
                activity.entryDate.setText(dateLabel);

                if (activity.attendanceData.getClockIn() != null) {
                    // Keeps hours and minutes only, e.g. "08:30:15" is shown as "08:30"; the value
                    // must have at least five characters.
                    String clockInTime = activity.attendanceData.getClockIn().substring(0, 5);
                    activity.checkInBefore.setText(clockInTime);
                    activity.correctedIn.setText(clockInTime);
                    activity.checkInBox.setEnabled(true);
                }

                // A missing clock-out takes the clock-in value, so a record with only a clock-in
                // fills both rows with the same time. With neither time set, both rows stay
                // unfilled.
                if (activity.attendanceData.getClockOut() == null) {
                    activity.attendanceData.setClockOut(activity.attendanceData.getClockIn());
                }

                if (activity.attendanceData.getClockOut() != null) {
                    String clockOutTime = activity.attendanceData.getClockOut().substring(0, 5);
                    activity.checkOutBefore.setText(clockOutTime);
                    activity.correctedOut.setText(clockOutTime);
                    activity.checkOutBox.setEnabled(true);
                }

                activity.description.setEnabled(true);
                activity.submitButton.setEnabled(true);
            }
        } else {
            activity.finish();
        }
    }
}
