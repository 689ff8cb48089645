/*
 * Completion listener for a task on the calendar screen. When that task completes, it revokes
 * access on the held GoogleSignInClient. Once revocation completes, it starts the sign-in intent
 * for result with request code 4. Neither task's success is checked, so sign-in restarts after
 * either outcome.
 */
package app;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import id.co.melleno.mone.CalendarActivity;

public class GoogleRevokeListener implements OnCompleteListener<Void> {

    public final CalendarActivity activity;
    public final GoogleSignInClient signInClient;

    public GoogleRevokeListener(CalendarActivity activity, GoogleSignInClient client) {
        this.activity = activity;
        signInClient = client;
    }

    @Override
    public void onComplete(Task<Void> task) {
        signInClient.revokeAccess()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Intent signInIntent = signInClient.getSignInIntent();
                        activity.startActivityForResult(signInIntent, 4);
                    }
                });
    }
}
