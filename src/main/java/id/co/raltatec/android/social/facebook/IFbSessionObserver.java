package id.co.raltatec.android.social.facebook;

import id.co.raltatec.android.common.TError;

/**
 * Receives Facebook login results; the token is null unless aError is KErrNone.
 */
public interface IFbSessionObserver {
    /**
     * Check aError before using the token; the token may be null.
     */
    void onAuthenticate(TError aError, String aAccessToken);
}
