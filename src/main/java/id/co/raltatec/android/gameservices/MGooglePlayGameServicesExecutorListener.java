package id.co.raltatec.android.gameservices;

import id.co.raltatec.android.common.TError;

/**
 * Receives Google Play Games sign-in results; aRequestCode is the request the sign-in was started for.
 */
public interface MGooglePlayGameServicesExecutorListener {
    void onSignedIn(TError aError, int aRequestCode, String aMessage);

    /**
     * signOut always reports KErrNone here.
     */
    void onSignedOut(TError aError);
}
