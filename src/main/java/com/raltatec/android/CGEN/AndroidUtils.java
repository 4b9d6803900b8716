/*
 * Static helpers for channel identity, network type, push registration and process control.
 * gActivity is shared state and must be set before NetworkSt, MiPush_setAlias, MiPush_subscribe or
 * RestartGame is called. Other classes in this package pass Lua source strings to the native
 * excuteLuaCode.
 */
package com.raltatec.android.CGEN;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;

public class AndroidUtils {
    public static String channelName = "raltatec";
    public static int channelID = 2060;
    public static Activity gActivity = null;
    public static int networkSt = 0;

    public static String ChannelName() {
        return channelName;
    }

    public static int ChannelID() {
        return channelID;
    }


    /**
     * Native entry point; callers here pass it a complete Lua chunk, such as a require followed by
     * a method call.
     */
    public static native void excuteLuaCode(String s);

    public static void SystemExit() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void MiPush_setAlias(String aAlias) {
        Log.d("mipush", "MiPushClient.setAlias " + aAlias);
        MiPushClient.setAlias(gActivity, aAlias, null);
    }

    public static void MiPush_subscribe(String aTopic) {
        Log.d("mipush", "MiPushClient.subscribe " + aTopic);
        MiPushClient.subscribe(gActivity, aTopic, null);
    }

    /**
     * Maps the active network to 2 for Wi-Fi, 1 for mobile and 0 for anything else, including no
     * active network at all; the result is also cached in networkSt.
     */
    public static int NetworkSt() {
        ConnectivityManager connertMgr = (ConnectivityManager) gActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNeworkInfo = connertMgr.getActiveNetworkInfo();
        if ((activeNeworkInfo != null) && (activeNeworkInfo.getType() == ConnectivityManager.TYPE_WIFI))
            networkSt = 2;
        else if ((activeNeworkInfo != null) && (activeNeworkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
            networkSt = 1;
        else networkSt = 0;
        return networkSt;
    }

    /**
     * The package's launch intent is started before the process is killed, so a new launch is
     * already requested when this process dies.
     */
    public static void RestartGame() {
        Intent intent = gActivity.getPackageManager().getLaunchIntentForPackage(gActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
