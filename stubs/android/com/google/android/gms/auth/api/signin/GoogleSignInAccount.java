/*
 * Stand-in for GoogleSignInAccount of play-services-auth (Google sign-in). The real library only works
 * beside the Google Play services app, which this machine lacks. Here the signed-in account comes
 * from the result intent that the sign-in screen returns: the extras "email" and
 * "server_auth_code"; a result without "email" is a cancelled sign-in. Only the members that the
 * app calls are here.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The one-time code that the app exchanges for tokens at the token endpoint.
     */
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
