package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Result of an update check. aError is KErrNone when the platform answered; otherwise aMessage
 * tells why the check failed.
 */
public interface UpdateManagerListener {
    /**
     * Both flags are false unless aError is KErrNone.
     */
    void onUpdateChecked(TError aError, String aMessage, boolean aUpdateAvailable, boolean aUpdateRequired);
}
