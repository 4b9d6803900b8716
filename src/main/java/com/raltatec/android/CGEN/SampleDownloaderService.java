package com.raltatec.android.CGEN;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import id.co.raltatec.android.sdk.common.ManifestData;

/**
 * The expansion file downloader that the download screen connects to.
 */
public class SampleDownloaderService extends DownloaderService {

    /**
     * Salt of the licence policy's cached answers.
     */
    private static final byte[] SALT = new byte[] {
            7, -61, 29, 88, -14, 103, -2, 45, 16, -90, 71, 3, -33, 120, 58, -7, 94, -119, 12, 66
    };

    /**
     * The app's Google Play public key, the one the manifest holds for billing.
     */
    @Override
    public String getPublicKey() {
        // Whatever ManifestData returns, null included, goes to the downloader unchanged.
        return ManifestData.getGplusLicenseKey(this);
    }

    /**
     * Returns the shared array, not a copy, so a caller that writes into it changes the salt for
     * every later call.
     */
    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * No alarm receiver: the downloader schedules no alarm to resume downloads.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return null;
    }
}
