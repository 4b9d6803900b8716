package id.co.raltatec.android.social.gplus;

import id.co.raltatec.android.common.TError;

/**
 * Receives the Google sign-in result; the token is null unless aError is KErrNone.
 */
public interface IGpObserver {
    /**
     * Called after NGpUtils has dropped this observer, so it may start another login.
     */
    void onAuthenticate(TError aError, String aAccessToken);
}
