/*
 * A BiometricPrompt built from the given fragment activity, executor and callback. The
 * AttendanceActivity argument is accepted but neither stored nor used.
 */
package app;

import androidx.biometric.BiometricPrompt;

import id.co.melleno.mone.AttendanceActivity;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

public class BiometricAuthPrompt extends BiometricPrompt {

    public BiometricAuthPrompt(AttendanceActivity activity, FragmentActivity fragmentActivity, Executor executorService, BiometricPrompt.AuthenticationCallback callback) {
        super(fragmentActivity, executorService, callback);
    }
}
