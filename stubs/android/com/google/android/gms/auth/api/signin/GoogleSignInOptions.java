/*
 * Stand-in for GoogleSignInOptions of play-services-auth (Google sign-in). The real library only works
 * beside the Google Play services app, which this machine lacks. Here the signed-in account comes
 * from the result intent that the sign-in screen returns: the extras "email" and
 * "server_auth_code"; a result without "email" is a cancelled sign-in. Only the members that the
 * app calls are here.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), null, false);

    final List<Scope> scopes;
    final String serverClientId;
    final boolean email;

    GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public static final class Builder {
        private final List<Scope> scopes;
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.scopes = new ArrayList<>(options.scopes);
            this.serverClientId = options.serverClientId;
            this.email = options.email;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        /**
         * The sign-in then yields a server auth code for this client id. A new code is always
         * issued here, so the flag changes nothing.
         */
        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId, email);
        }
    }
}
