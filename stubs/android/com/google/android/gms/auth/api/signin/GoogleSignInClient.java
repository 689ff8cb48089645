/*
 * Stand-in for GoogleSignInClient of play-services-auth (Google sign-in). The real library only works
 * beside the Google Play services app, which this machine lacks. Here the signed-in account comes
 * from the result intent that the sign-in screen returns: the extras "email" and
 * "server_auth_code"; a result without "email" is a cancelled sign-in. Only the members that the
 * app calls are here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * The intent of the sign-in screen. It carries the requested scopes ("scopes") and the server
     * client id ("server_client_id").
     */
    public Intent getSignInIntent() {
        String[] scopes = new String[options.scopes.size()];
        for (int i = 0; i < scopes.length; i++) {
            scopes[i] = options.scopes.get(i).getScopeUri();
        }
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("scopes", scopes)
                .putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.lastAccount = null;
        return Tasks.forResult(null);
    }
}
