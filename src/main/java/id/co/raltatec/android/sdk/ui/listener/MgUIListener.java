package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.sdk.common.Constants;

/**
 * Told when an SDK screen is ready.
 */
public interface MgUIListener {
    /**
     * Receives the type of the screen that just became ready.
     */
    void onReady(Constants.UIType aUIType);
}
