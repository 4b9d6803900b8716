/*
 * Callback with one method that receives a TError and a refer code.
 */
package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

public interface AppInviteListener {
    void onFinished(TError err, String referCode);
}
