/*
 * Stand-in for GoogleSignInStatusCodes of play-services-auth (Google sign-in). The real library only works
 * beside the Google Play services app, which this machine lacks. Here the signed-in account comes
 * from the result intent that the sign-in screen returns: the extras "email" and
 * "server_auth_code"; a result without "email" is a cancelled sign-in. Only the members that the
 * app calls are here.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;
    public static final int SIGN_IN_CURRENTLY_IN_PROGRESS = 12502;

    private GoogleSignInStatusCodes() {
    }
}
