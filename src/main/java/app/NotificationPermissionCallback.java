/*
 * Receives the notification permission result on MainActivity and calls openNextScreen whether the
 * permission was granted or refused, because the Boolean result is ignored.
 */
package app;

import androidx.activity.result.ActivityResultCallback;

import id.co.melleno.mone.MainActivity;

public final class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {

    public final MainActivity activity;

    public NotificationPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onActivityResult(Boolean output) {
        activity.openNextScreen();
    }
}
