package id.co.raltatec.android.social.gplus;

import android.app.Activity;

import com.google.android.gms.plus.Plus;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;

/**
 * Static Google sign-in helper; only one login can be pending because the observer is shared.
 */
public class NGpUtils {

    private static final String KTag = "NGpUtils";

    /**
     * Request code of the sign-in screen; its RESULT_OK must lead to reconnect().
     */
    private static final int KRequestSignIn = 0;

    /**
     * One slot only: a second login before the first ends replaces the observer, so only the later
     * one is answered.
     */
    private static IGpObserver mObserver = null;

    public static boolean isLoggedIn() {
        return Plus.isConnected();
    }

    /**
     * Connects with the account already chosen, or opens the sign-in screen for the user to choose one.
     */
    public static void login(Activity aActivity, IGpObserver aObserver) {
        // Set before connecting, because onConnected reads it.
        mObserver = aObserver;
        if (Plus.connect()) {
            onConnected();
        } else {
            NLog.d(KTag, "No account chosen, opening the sign-in screen.");
            // Nothing answers the observer until reconnect runs; a cancelled screen leaves it
            // pending.
            aActivity.startActivityForResult(Plus.getSignInIntent(), KRequestSignIn);
        }
    }

    /**
     * Called after the sign-in screen returned RESULT_OK.
     */
    public static void reconnect() {
        // Null when no login is pending or it was already answered; the call is then only logged.
        if (mObserver == null) {
            NLog.e(KTag, "Observer is null");
        } else if (Plus.connect()) {
            onConnected();
        } else {
            // Cleared before the callback so a login started from inside it isn't wiped
            // afterwards.
            IGpObserver observer = mObserver;
            mObserver = null;
            observer.onAuthenticate(TError.KErrAccessDenied, null);
        }
    }

    public static void logout(Activity aActivity) {
        Plus.signOut();
    }

    private static void onConnected() {
        IGpObserver observer = mObserver;
        mObserver = null;
        observer.onAuthenticate(TError.KErrNone, Plus.getAccessToken());
    }
}
