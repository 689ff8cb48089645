package app;

import androidx.biometric.BiometricPrompt;

import id.co.melleno.mone.AttendanceActivity;
import i.n.b.m_2;

import java.util.concurrent.Executor;

/**
 * The activity argument is unused. The other three go to the BiometricPrompt constructor.
 */
public class BiometricAuthPrompt extends BiometricPrompt {

    public BiometricAuthPrompt(AttendanceActivity activity, m_2 fragmentActivity, Executor executorService, BiometricPrompt.a callback) {
        super(fragmentActivity, executorService, callback);
    }
}
