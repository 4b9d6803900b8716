/*
 * Callback handing one MgPlayerStats result to its implementer.
 */
package id.co.raltatec.android.sdk.ui.listener;

import id.co.raltatec.android.gameservices.MgPlayerStats;

public interface PlayerStatsCallback {
    void onResult(MgPlayerStats aStats);
}
