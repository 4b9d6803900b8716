/*
 * Callback that receives the result of a JFileCombiner: the combiner, a TError and the combined
 * bytes.
 */
package id.co.raltatec.android.file;

import id.co.raltatec.android.common.TError;

public interface MFileCombinerObserver {
    void onComplete(JFileCombiner aTraveller, TError aError, byte[] aBytes);
}
