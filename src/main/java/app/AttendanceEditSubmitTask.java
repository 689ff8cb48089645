package app;

import android.content.Intent;

import com.google.gson.JsonObject;

import id.co.melleno.mone.AttendanceEditActivity;

import app.network.ApiCallback;
import app.util.AppUtilsKt;

import retrofit2.Response;

/**
 * Sends the correction prepared in the activity and closes the activity once the call succeeds.
 */
public class AttendanceEditSubmitTask implements Runnable {
    public final AttendanceEditActivity activity;

    public AttendanceEditSubmitTask(AttendanceEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.attendanceService
                .postRevision(this.activity.attendanceId, this.activity.attendanceData)
                .enqueue(new ApiCallback<JsonObject>() {
                    @Override
                    public void handleResult(Response<JsonObject> response, Throwable t) {
                        Intent intent = new Intent();
                        intent.putExtra("message", "Koreksi absensi berhasil diajukan");
                        activity.progressDialog.dismiss();
                        activity.submitButton.setEnabled(true);
                        // A failed call keeps the form open with an alert; only success returns
                        // result 104 and the "message" extra.
                        if (failed) {
                            AppUtilsKt.showAlert(activity, "Gagal", "Silahkan coba beberapa saat lagi");
                            return;
                        }
                        activity.setResult(104, intent);
                        activity.finish();
                    }
                });
    }
}
