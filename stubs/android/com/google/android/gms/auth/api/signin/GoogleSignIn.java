/*
 * Stand-in for GoogleSignIn of play-services-auth (Google sign-in). The real library only works
 * beside the Google Play services app, which this machine lacks. Here the signed-in account comes
 * from the result intent that the sign-in screen returns: the extras "email" and
 * "server_auth_code"; a result without "email" is a cancelled sign-in. Only the members that the
 * app calls are here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** The account of the last sign-in, until signOut or revokeAccess; kept for this process. */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /**
     * The account in the sign-in screen's result. No intent, or one without "email", fails with
     * SIGN_IN_CANCELLED.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("server_auth_code"));
        return Tasks.forResult(lastAccount);
    }
}
