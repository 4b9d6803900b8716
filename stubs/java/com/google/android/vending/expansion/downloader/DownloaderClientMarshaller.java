/*
 * Stand-in for the APK expansion downloader library's DownloaderClientMarshaller (not served): carries the service's
 * reports to the client as messages. There is no Google Play here, so connect() runs the downloader service
 * in-process: it makes the service from its class and binds to its messenger directly.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderClientMarshaller {
    private static final String TAG = "DownloaderClient";
    private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    private static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean mConnected;
            private final Handler mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (!mConnected) {
                        return;
                    }
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                        client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                    }
                }
            };
            private final Messenger mMessenger = new Messenger(mHandler);

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                if (mConnected) {
                    return; // already bound: binding again with the same connection changes nothing
                }
                try {
                    // Unlike the library, which binds through Context.bindService so that Android
                    // creates the service and runs onCreate before onBind, this stub builds the
                    // service by reflection and calls onBind on it directly, so the service gets
                    // no Context and no lifecycle callbacks.
                    Service service = (Service) serviceClass.getDeclaredConstructor().newInstance();
                    final Messenger serviceMessenger = new Messenger(service.onBind(new Intent(c, serviceClass)));
                    mConnected = true;
                    mHandler.post(() -> {
                        if (mConnected) {
                            client.onServiceConnected(serviceMessenger);
                        }
                    });
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "cannot start " + serviceClass, e);
                }
            }

            @Override
            public void disconnect(Context c) {
                // Only the flag is cleared here, while the library also unbinds from the service.
                mConnected = false;
            }
        };
    }

    public static IDownloaderClient CreateProxy(final Messenger messenger) {
        return new IDownloaderClient() {
            @Override
            public void onServiceConnected(Messenger m) {
                // the client's stub reports its connection itself
            }

            @Override
            public void onDownloadStateChanged(int newState) {
                send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                send(Message.obtain(null, MSG_ONDOWNLOADPROGRESS, progress));
            }

            private void send(Message msg) {
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    Log.e(TAG, "client gone", e);
                }
            }
        };
    }
}
