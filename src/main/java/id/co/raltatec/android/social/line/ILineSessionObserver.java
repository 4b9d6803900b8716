/*
 * Receives a LINE login outcome as error code, user id and token.
 */
package id.co.raltatec.android.social.line;

import id.co.raltatec.android.common.TError;

public interface ILineSessionObserver {
    void onAuthenticate(TError aError, String aUserId, String aAccessToken);
}
