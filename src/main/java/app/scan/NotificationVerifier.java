/*
 * A Runnable that checks a pushed notification against the user profile stored under
 * "user_profile". It passes the notification to the messaging service's attendance reminder check
 * only when the notification's shift id equals the profile's shift id. A missing profile, a
 * mismatch, or any exception is only logged.
 */
package app.scan;

import android.content.Context;
import android.util.Log;

import id.co.melleno.mone.api.model.NotificationObject;
import id.co.melleno.mone.api.model.UserProfile;
import id.co.melleno.mone.service.AppFirebaseMessagingService;

import app.network.TokenManager;

public class NotificationVerifier implements Runnable{

    public final AppFirebaseMessagingService service;
    public final Context context;
    public final NotificationObject notification;

    public NotificationVerifier(AppFirebaseMessagingService service, Context context,
                                NotificationObject notification){
        this.service = service;
        this.context = context;
        this.notification = notification;
    }

    @Override
    public void run() {
        try {
            // A fresh TokenManager is built from the context on every run.
            TokenManager tokenManager = new TokenManager(context);
            final UserProfile profile = tokenManager.prefs.read("user_profile", UserProfile.class);
            if (profile != null) {
                // A null shiftId or a profile without a shift throws here. The exception ends in
                // the catch below, where it is logged and no reminder is sent.
                if (notification.shiftId.equals(profile.getShift().getId())) {
                    service.checkAttendanceReminder(tokenManager, profile, notification);
                }else{
                    Log.i("HTTP_NOTIF", "verifyNotification: shift id not match");
                }
            }else{
                Log.i("HTTP_NOTIF", "verifyNotification: user_profile is empty");
            }
        } catch (Exception e) {
            Log.e("HTTP_NOTIF", "verifyNotification: error " + e.getMessage());
        }
    }

}
