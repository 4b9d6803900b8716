/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (play-services-gcm, not served): the Service that a push
 * message is handed to through onMessageReceived. No messaging connection: whoever delivers a message calls it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
