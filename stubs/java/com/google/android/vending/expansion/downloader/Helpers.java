/*
 * Stand-in for the APK expansion downloader library's Helpers (not served): the expansion file's name and place
 * (<shared storage>/Android/obb/<package>/main.<version>.<package>.obb), its existence-and-size check, the texts
 * of a download's progress, and the app's string resource for a download state.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    private static final String[] STATE_NAMES = {"state_unknown", "state_idle", "state_fetching_url",
            "state_connecting", "state_downloading", "state_completed", "state_paused_network_unavailable",
            "state_paused_by_request", "state_paused_wifi_disabled_need_cellular_permission",
            "state_paused_need_cellular_permission", "state_paused_wifi_disabled", "state_paused_need_wifi",
            "state_paused_roaming", "state_paused_network_setup_failure", "state_paused_sdcard_unavailable",
            "state_failed_unlicensed", "state_failed_fetching_url", "state_failed_sdcard_full",
            "state_failed_cancelled", "state_failed"};

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String getSaveFilePath(Context c) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName()).getPath();
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** The app's string resource id (com.raltatec.android.CGEN.R.string.state_*) for a download state. */
    public static int getDownloaderStringResourceIDFromState(int state) {
        String name = state > 0 && state < STATE_NAMES.length ? STATE_NAMES[state] : STATE_NAMES[0];
        try {
            // A missing R class or field gives 0 here, while the library reads its own bundled
            // R.string, so each state has an id there.
            return Class.forName("com.raltatec.android.CGEN.R$string").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** Kilobytes per second, from bytes per millisecond. */
    public static String getSpeedString(float bytesPerMillisecond) {
        return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /** h:mm:ss */
    public static String getTimeRemaining(long timeRemainingMillis) {
        long s = timeRemainingMillis / 1000;
        // The library shows HH:mm above an hour and mm:ss below it, while this always gives
        // h:mm:ss; for example, 3725000 ms gives 1:02:05.
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }
}
