/*
 * Turns the server's reply to a leave approval or rejection into UI. A network error offers a
 * resend, and a non-success status shows an alert built from the error body's message. Any other
 * reply sets result code 2 and closes the screen.
 */
package app;

import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.network.ApiCallback;
import app.util.AppUtilsKt;
import id.co.melleno.mone.LeaveTimDetailActivity;
import retrofit2.Response;

/**
 * Handles the reply to approveClaim sent by approve() or to rejectClaim sent by
 * LeaveRejectConfirmListener.
 */
public class LeaveDecisionCallback extends ApiCallback<JsonObject> {

    public final LeaveTimDetailActivity activity;
    /** Set by LeaveRejectConfirmListener, so a retry sends the rejection again instead of approve(). */
    public boolean reject;

    public LeaveDecisionCallback(LeaveTimDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        // The progress dialog closes first, so the alert or the finish is never left under it.
        activity.progressDialog.dismiss();
        // On a connection failure, the alert offers a retry that sends the same request again.
        if (networkError) {
            activity.apiManager.showErrorDialog();
            AppUtilsKt.showAlertDialog(activity, "Gagal", "Tidak dapat terhubung ke server", "Kirim ulang", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (reject) {
                        // The resend reuses the confirm listener, which builds a new callback with
                        // reject set and dismisses the dialog again.
                        new LeaveRejectConfirmListener(activity).onClick(dialog, which);
                    } else {
                        activity.approve();
                    }
                }
            }, null);
        } else if (response != null && !response.isSuccessful()) {
            JsonObject responseBody = null;
            String message = "";
            // Any problem reading or parsing the error body leaves the message empty. For example,
            // status 422 with {"message":"x"} gives "...ERR422: x", and without a body it ends in
            // "ERR422: ".
            try {
                if (response.errorBody() != null) {
                    responseBody = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                    if (responseBody != null) {
                        message = responseBody.get("message").getAsString();
                    }
                }
            } catch (Exception ignored) {
            }
            // A 409 status gets its own text about a duplicate leave date. Every other status
            // shows the code and message.
            if (response.code() == 409) {
                AppUtilsKt.showAlert(activity, "Kesalahan", "Pengajuan cuti gagal disetujui. Pastikan tanggal cuti yang kamu ajukan tidak duplikat dengan pengajuan sebelumnya. (CONFLICT: " + message + ")");
            } else {
                AppUtilsKt.showAlert(activity, "Kesalahan", new StringBuilder("Pengajuan cuti gagal disetujui. mohon periksa kembali data pengajuan. ERR")
                        .append(response.code()).append(": ").append(message).toString());
            }
        } else {
            activity.setResult(2);
            activity.finish();
        }
    }
}
