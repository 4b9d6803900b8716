/*
 * Callback that receives the sender itself together with a TError.
 */
package id.co.raltatec.android.tracker;

import id.co.raltatec.android.common.TError;

public interface MJsonLogFileSenderObserver {
    void onComplete(JJsonLogFileSender aSender, TError aError);
}
