/*
 * Stand-in for Google sign-in through Google Play services (play-services-plus and its OAuth access tokens; no
 * registry serves them). A sign-in service, plain and in memory: connect() succeeds only after the user's part was
 * played, i.e. an account was chosen in the sign-in screen (getSignInIntent, started for a result), which the run
 * does with chooseAccount before giving that screen's RESULT_OK. signOut forgets the choice.
 */
package com.google.android.gms.plus;

import android.content.Intent;

public final class Plus {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.plus.SIGN_IN";

    private static String sChosenToken;
    private static boolean sConnected;

    public static Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** The user's part: the account chosen in the sign-in screen, given by its access token. */
    public static void chooseAccount(String accessToken) {
        sChosenToken = accessToken;
    }

    public static boolean connect() {
        sConnected = sChosenToken != null;
        return sConnected;
    }

    public static boolean isConnected() {
        return sConnected;
    }

    public static String getAccessToken() {
        return sConnected ? sChosenToken : null;
    }

    public static void signOut() {
        sConnected = false;
        sChosenToken = null;
    }
}
