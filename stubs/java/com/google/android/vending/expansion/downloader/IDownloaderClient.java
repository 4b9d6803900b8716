/*
 * Stand-in for the APK expansion downloader library's IDownloaderClient (not served): what a download screen is told
 * by the downloader service. States are numbered 1-19 (1 idle ... 5 completed ... 15 failed unlicensed ... 19
 * failed); Helpers.getDownloaderStringResourceIDFromState names each one.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /**
     * Two of the library's nineteen state constants.
     */
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
