/*
 * Routes the outcome of the fingerprint prompt on the attendance screen. Success submits
 * attendance and then shows a confirmation snackbar, and a single unrecognised attempt shows a
 * snackbar. A prompt error other than a user or system cancel opens the PIN dialog.
 */
package app;

import android.util.Log;

import androidx.biometric.BiometricPrompt;

import id.co.melleno.mone.AttendanceActivity;

public class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {

    public final AttendanceActivity activity;

    public BiometricAuthCallback(AttendanceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAuthenticationError(int errCode, CharSequence errString) {
        // Cancels by the user or the system are only logged; every other error falls back to the
        // PIN dialog.
        if (errCode != BiometricPrompt.ERROR_USER_CANCELED && errCode != BiometricPrompt.ERROR_CANCELED) {
            activity.showPinDialog();

        } else {
            Log.i("AUTHENTICATION_ERROR", "onAuthenticationError: " + errString);
        }
    }

    /**
     * BiometricPrompt calls this for each rejected attempt while the prompt stays open, so this
     * method only informs the user and does not switch to the PIN.
     */
    @Override
    public void onAuthenticationFailed() {
        activity.showSnackbar("Gagal mengenali sidik jadi!");
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        activity.submitAttendance();
        activity.showSnackbar("Autentikasi sidik jadi berhasil!");
    }
}
