/*
 * Stand-in for the APK expansion downloader library's DownloaderService (not served). Downloading an expansion file
 * needs Google Play and its licence server: this service downloads nothing, and its licence check always refuses,
 * so a client that connects, or asks to continue, is told STATE_FAILED_UNLICENSED. A pause is reported as
 * STATE_PAUSED_BY_REQUEST.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService {
    private final Messenger mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
    private IDownloaderClient mClient;

    /**
     * Never read here; the library uses key and salt for its licence check, the receiver name for
     * alarms.
     */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        mClient = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        checkLicence();
    }

    @Override
    public void requestContinueDownload() {
        checkLicence();
    }

    @Override
    public void requestPauseDownload() {
        mClient.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    @Override
    public void setDownloadFlags(int flags) {
        // nothing is downloaded, over any network
    }

    /** The licence server can't be reached from here: the licence is refused. */
    private void checkLicence() {
        mClient.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }
}
