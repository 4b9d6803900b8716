/*
 * Thin static accessors for package, version, device and display facts. The two version readers
 * share getPackageInfo, which looks up this app's own package and turns a lookup failure into
 * null, so that each caller can return its own fallback.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

public class NAppUtils {

    public static String GetPackageName(Context aContext) {
        return aContext.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context aContext) {
        try {
            return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e("NAppUtils", "Package info not found", e);
            return null;
        }
    }

    /**
     * 0 when the package info cannot be read.
     */
    public static int GetVersionCode(Context aContext) {
        PackageInfo info = getPackageInfo(aContext);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * "" when the package info cannot be read.
     */
    public static String GetVersionName(Context aContext) {
        PackageInfo info = getPackageInfo(aContext);
        // Also covers a package that has no versionName set.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String GetDeviceModel() {
        return Build.MODEL;
    }

    public static String GetAndroidId(Context aContext) {
        return Settings.Secure.getString(aContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String GetOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static Point GetDisplayResolution(Context aContext) {
        Point size = new Point();
        ((WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        // x holds the width and y the height in pixels, as the default display reports them for
        // its current rotation.
        return size;
    }
}
