/*
 * Stand-in for the Xiaomi MiPush SDK's Logger (not served): keeps the app's logger, which the push client stand-in
 * writes to (logcat until one is set).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }

    static void log(String content) {
        if (sLogger != null) {
            sLogger.log(content);
        } else {
            Log.d("MiPush", content);
        }
    }
}
