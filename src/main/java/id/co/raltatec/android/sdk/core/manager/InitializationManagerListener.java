package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Result of the install report and SDK initialization requests.
 */
public interface InitializationManagerListener {
    void onInitComplete(TError aError, String aMessage);
}
