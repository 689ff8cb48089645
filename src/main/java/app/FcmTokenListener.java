/*
 * Receives the Firebase messaging registration token, stores it on the home activity and wraps the
 * upload of it in a Runnable kept in activity.pendingTask. The task runs at once unless the
 * loading dialog is showing, in which case it is left in pendingTask. After sending, the task sets
 * pendingTask back to null.
 */
package app;

import android.util.Log;

import app.util.AppUtilsKt;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import id.co.melleno.mone.HomeActivity;

public class FcmTokenListener implements OnCompleteListener<String> {

    public final HomeActivity activity;

    public FcmTokenListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<String> task) {
        // On failure the stored token and pendingTask are left as they were.
        if (!task.isSuccessful()) {
            Log.w("HTTP_FIREBASE", "Fetching FCM registration token failed", task.getException());
            return;
        }

        activity.fcmToken = task.getResult();
        Log.i("HTTP_FIREBASE", "Token received");

        activity.pendingTask = new Runnable() {
            @Override
            public void run() {
                AppUtilsKt.sendUserToken(activity, activity.fcmToken);
                activity.pendingTask = null;
            }
        };

        if (!activity.loadingDialog.isShowing()) {
            if (activity.pendingTask != null) {
                activity.pendingTask.run();

            }
        }
    }
}
