/*
 * Handles the attendance-total response for the leave screen. It writes the total into the
 * activity's holidayDays and then redraws the doughnut chart; a network error shows the API error
 * dialog instead.
 */
package app;

import id.co.melleno.mone.LeaveActivity;
import id.co.melleno.mone.api.model.AttendanceData;

import app.network.ApiCallback;

import retrofit2.Response;

public class AttendanceTotalCallback extends ApiCallback<AttendanceData> {

    public final LeaveActivity activity;

    public AttendanceTotalCallback(LeaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<AttendanceData> response, Throwable t) {
        if (networkError) {
            activity.apiClient.showErrorDialog();
            return;
        }
        // Reset first so that a failed call, a null body or a null total still redraws the
        // doughnut with 0 rather than with the previous value.
        activity.holidayDays = 0L;
        if (!failed) {
            try {
                AttendanceData attendanceData = response.body();
                if (attendanceData != null && attendanceData.getTotal() != null) {
                    activity.holidayDays = attendanceData.getTotal();
                }
            } catch (Exception ignored) { }
        }
        activity.refreshDoughnut();
    }
}
