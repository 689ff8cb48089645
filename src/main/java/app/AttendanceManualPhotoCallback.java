/*
 * Handles the server's check of a photo taken for manual attendance. The loading dialog is
 * dismissed first, then the photo is either shown as accepted, or reset with an alert so the user
 * can take it again.
 */
package app;

import com.google.gson.JsonObject;

import id.co.melleno.mone.AttendanceManualActivity;

import app.network.ApiCallback;

import app.util.AppUtilsKt;

import java.io.File;

import retrofit2.Response;

public class AttendanceManualPhotoCallback extends ApiCallback<JsonObject> {
    public final AttendanceManualActivity activity;
    public final File file;

    public AttendanceManualPhotoCallback(AttendanceManualActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void handleResult(Response<JsonObject> response, Throwable t) {
        this.activity.loadingDialog.dismiss();
        // A network error skips the check, and the photo is shown as if it had passed.
        if (this.networkError) {
            this.activity.showPhoto(this.file);
            return;
        }

        boolean success = false;
        boolean lightColor = false;
        if (!this.failed) {
            JsonObject body = response.body();
            // Only a body that carries "color" counts as a checked result. An error response or a
            // body without it gets the generic retry alert at the end.
            if (body != null && body.has("color")) {
                success = true;
                // The match is exact and case-sensitive, so "Light" or any other value is treated
                // as too dark or as no face found.
                lightColor = "light".equals(body.get("color").getAsString());
            }
        }

        if (success) {
            if (lightColor) {
                this.activity.showPhoto(this.file);
            } else {
                this.activity.resetPhoto(this.file);
                AppUtilsKt.showAlert(
                    this.activity, "Gagal!",
                    "Wajah kamu tidak terdeteksi atau foto yang kamu ambil terlalu gelap, kamu bisa coba pindah ke tempat yang lebih terang."
                );
            }
        }
        else {
            this.activity.resetPhoto(this.file);
            AppUtilsKt.showAlert(this.activity, "Gagal!", "Gagal mengecek foto, silahkan ulangi kembali.");
        }
    }
}
